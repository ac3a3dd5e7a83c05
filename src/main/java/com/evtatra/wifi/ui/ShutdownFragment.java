/*
 * Lets the user schedule a PC shutdown at a picked time or request one right away, sending
 * commands through CmdHelper and handling the JSON replies on mHandler. The time picker keeps
 * mSetTime in step with what is shown, and a click sends a command only once AppConfig reports
 * auth; otherwise it opens the auth dialog. A successful reply starts the countdown view,
 * re-enables the button that sent the command and switches the parent's container to CountFragment
 * through ShutdownMainFragment.replaceFragment. When the countdown ends, the prompt falls back to
 * the "not set" text.
 */
package com.evtatra.wifi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtatra.wifi.R;
import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.model.SetTime;
import com.evtatra.wifi.util.CmdHelper;
import com.evtatra.wifi.util.UIHelper;
import com.evtatra.wifi.util.VibratorHelper;
import com.evtatra.wifi.view.CountdownView;
import com.evtatra.wifi.view.MyTimePicker;
import com.evtatra.wifi.view.OnTimeChangedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShutdownFragment extends Fragment implements View.OnClickListener, CountdownView.onEndListener{
	private static final String TAG = "ShutdownFragment";
	private CheckBox mVibratorPrompt;
	private TextView mShutdownPromptNoSetting;
	private CountdownView mShutdownPromptTime;
	private LinearLayout mShutdownPromptGroup;
	private Button mShutdownNow;
	private Button mShutdownSetting;
	private MyTimePicker mShutdownTimePicker;
	private SetTime mSetTime;
	private Activity mAty;
	
	/**
	 * Every CmdHelper call and the auth dialog in this fragment are given this handler, so their
	 * replies are dispatched here on the looper of the thread that created the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!handleMsgCmd(msg)) {
				handleLocal(msg);
			}
		}
	};

	/**
	 * 处理Cmd返回的消息
	 * 
	 * @param msg
	 */
	private boolean handleMsgCmd(Message msg) {
		// Stays null for MSG_HTTP_FAIL and unknown codes, so those return false and also reach
		// handleLocal.
		JSONObject jsonData = null;

		try {
			String resultStr;
			switch (msg.what) {
			case Constant.MSG_HTTP_FAIL:
				// A failed request sends the parent's container back to WiFiFragment.
				ShutdownMainFragment.replaceFragment(new WiFiFragment());
				break;
			case Constant.MSG_CMD_APPLY_AUTH:
				jsonData = (JSONObject) msg.obj;
				// A missing "result" throws JSONException, which is caught below. Values other
				// than "ok" or "fail" change nothing.
				resultStr = jsonData.getString("result");
				if ("ok".equalsIgnoreCase(resultStr)) {
					AppConfig.instance().setAuth(true);
					// Auth was just set, so initCmd takes its query branch and asks for PC time
					// and the scheduled shutdown.
					initCmd();
				} else if ("fail".equalsIgnoreCase(resultStr)) {
					AppConfig.instance().setAuth(false);
				}
				break;
			case Constant.MSG_CMD_QUERY_NOW_TIME:
				jsonData = (JSONObject) msg.obj;
				// The reply is in seconds and is stored in milliseconds: a result of 60 is stored
				// as 60000.
				long PCTime = jsonData.getLong("result") * 1000;
				AppConfig.instance().setPCTime(PCTime);
				break;
			case Constant.MSG_CMD_QUERY_SHUTDOWN_TIME:
				jsonData = (JSONObject) msg.obj;
				long shutdown_time = jsonData.getLong("result");

				// -1 shows the "not set" text. A positive value is a target in seconds, scaled to
				// milliseconds for mSetTime. Zero and other negative values leave the views
				// unchanged.
				if (shutdown_time == -1) {
					mShutdownPromptGroup.setVisibility(View.INVISIBLE);
					mShutdownPromptNoSetting.setVisibility(View.VISIBLE);
				} else if (shutdown_time > 0) {
					mSetTime.setTime(shutdown_time*1000);
					mShutdownPromptNoSetting.setVisibility(View.INVISIBLE);
					mShutdownPromptGroup.setVisibility(View.VISIBLE);
					mShutdownPromptTime.start(mSetTime.getTimeDelta(), 1000);
				}
				break;
			case Constant.MSG_CMD_NOW_SHUTDOWN:
				jsonData = (JSONObject) msg.obj;
				resultStr = jsonData.getString("result");
				if ("ok".equalsIgnoreCase(resultStr)) {// 设置成功，显示关机倒计时
					mShutdownPromptNoSetting.setVisibility(View.INVISIBLE);
					mShutdownPromptGroup.setVisibility(View.VISIBLE);
					// An immediate shutdown counts down the fixed NOW_SHUTDOWN_BUFFER_TIME,
					// because mSetTime still holds the now-plus-buffer target that onClick wrote
					// rather than a picker time.
					mShutdownPromptTime.start(Constant.NOW_SHUTDOWN_BUFFER_TIME, 1000);
					// Resets mSetTime from the picker, on both "ok" and "fail", so a later setting
					// click sends the shown time and not the immediate-shutdown target.
					mSetTime.setTime(mShutdownTimePicker.getCurrentHour(), mShutdownTimePicker.getCurrentMinute(), 0, 0);
					ShutdownMainFragment.replaceFragment(new CountFragment());
				} else if ("fail".equalsIgnoreCase(resultStr)) {
					//设置失败
					mSetTime.setTime(mShutdownTimePicker.getCurrentHour(), mShutdownTimePicker.getCurrentMinute(), 0, 0);
					UIHelper.showToast(mAty, R.string.toast_set_fail);
				}
				// Re-enabled for any parsed reply, including results other than ok/fail. onClick
				// disabled it when the command went out.
				mShutdownNow.setEnabled(true);
				break;
			case Constant.MSG_CMD_SET_SHUTDOWN:
				jsonData = (JSONObject) msg.obj;
				resultStr = jsonData.getString("result");
				if ("ok".equalsIgnoreCase(resultStr)) {// 设置成功，显示关机倒计时
					mShutdownPromptNoSetting.setVisibility(View.INVISIBLE);
					mShutdownPromptGroup.setVisibility(View.VISIBLE);
					mShutdownPromptTime.start(mSetTime.getTimeDelta(), 1000);
					//修改震动提醒
					if (mVibratorPrompt.isChecked()) {
						// Vibration is scheduled five minutes before shutdown. A delta of 1200000
						// ms (20 min) gives 900000 ms; a delta of five minutes or less schedules
						// nothing.
						long prompt = mSetTime.getTimeDelta() - 5 * 60 * 1000;
						
						if (prompt>0) {
							VibratorHelper.setVibrator(getActivity(), prompt);
						}
					}
					mSetTime.setTime(mShutdownTimePicker.getCurrentHour(), mShutdownTimePicker.getCurrentMinute(), 0, 0);
					ShutdownMainFragment.replaceFragment(new CountFragment());
				} else if ("fail".equalsIgnoreCase(resultStr)) {
					//设置失败
					mSetTime.setTime(mShutdownTimePicker.getCurrentHour(), mShutdownTimePicker.getCurrentMinute(), 0, 0);
					UIHelper.showToast(mAty, R.string.toast_set_fail);
				}
				// Re-enabled for any parsed reply; onClick disabled it on send.
				mShutdownSetting.setEnabled(true);
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without a readable result still ends the pending command.
			mShutdownNow.setEnabled(true);
			mShutdownSetting.setEnabled(true);
		}

		return jsonData != null;
	}

	private void handleLocal(Message msg) {
		int what = msg.what;
		switch (what) {
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, container);
	}

	/**
	 * Binds the views and wires the listeners. mSetTime is seeded from the picker's current hour
	 * and minute, so a click before any change still sends the shown time.
	 */
	private View init(LayoutInflater inflater, ViewGroup container) {
		mAty = getActivity();
		View view = inflater.inflate(R.layout.fragment_shutdown, container,
				false);

		mShutdownPromptGroup = (LinearLayout) view
				.findViewById(R.id.shutdown_prompt_group);
		mShutdownPromptTime = (CountdownView) view
				.findViewById(R.id.shutdown_prompt_time);

		mShutdownPromptNoSetting = (TextView) view
				.findViewById(R.id.shutdown_prompt_no_setting);

		mShutdownTimePicker = (MyTimePicker) view
				.findViewById(R.id.shutdown_time_setting);
		mVibratorPrompt = (CheckBox) view
				.findViewById(R.id.shutdown_prompt);
		
		mShutdownNow = (Button) view.findViewById(R.id.shutdown_now);
		mShutdownSetting = (Button) view.findViewById(R.id.shutdown_setting);

		mSetTime = new SetTime();
		
		mShutdownSetting.setOnClickListener(this);
		mShutdownNow.setOnClickListener(this);

		mShutdownPromptTime.setEndListener(this);
		// Keeps mSetTime matching the picker on every change; the setting click sends mSetTime as
		// it stands.
		mShutdownTimePicker.setOnTimeChangeListener(new OnTimeChangedListener() {
			@Override
			public void OnTimeChangedListener(MyTimePicker timepicker,
					int hourOfDay, int minute) {
				mSetTime.setTime(hourOfDay, minute, 0, 0);
			}
		});
		mSetTime.setTime(mShutdownTimePicker.getCurrentHour(), mShutdownTimePicker.getCurrentMinute(), 0, 0);
		return view;
	}
	
	private void initCmd() {
		// The auth reply calls this after an "ok". Once auth is held, it queries PC time and the
		// scheduled shutdown.
		if (!AppConfig.instance().getAuth()) {
			CmdHelper.applyAuth(mHandler);
		} else {
			CmdHelper.queryNowTime(mHandler);
			CmdHelper.queryShutdownTime(mHandler);
		}
	}
	
	private void updateShutdownTime(String time) {
		mShutdownPromptGroup.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// While not authorised, a click opens only the auth dialog, whose reply comes back through
		// mHandler; no shutdown command is sent.
		if (!AppConfig.instance().getAuth()) {
			//没有认证，显示认证窗口
			UIHelper.showApplyAuthDialog(mAty, mHandler);
		}else{
			switch (v.getId()) {
			case R.id.shutdown_now:
				MobclickAgent.onEvent(mAty, Constant.EVENT_NOW_SHUTDOWN);
				// Target is the stored PC time plus 7 s: 5 s for the countdown on the reply and 2 s
				// more. A PC time of 100000 ms gives 107000 ms.
				mSetTime.setTime(AppConfig.instance().getPCTime(System.currentTimeMillis())
						+ Constant.NOW_SHUTDOWN_BUFFER_TIME + Constant.NOW_SHUTDOWN_BUFFER_TIME_ADD);
				CmdHelper.nowShutdown(mHandler, mSetTime.getTimeSecond());
				// Stays disabled until the MSG_CMD_NOW_SHUTDOWN reply or a JSON error in a reply
				// re-enables it.
				mShutdownNow.setEnabled(false);
				break;
			case R.id.shutdown_setting:
				MobclickAgent.onEvent(mAty, Constant.EVENT_SET_SHUTDOWN);
				// mSetTime already holds the picker time through the change listener.
				CmdHelper.setShutdownTime(mHandler, mSetTime.getTimeSecond());
				mShutdownSetting.setEnabled(false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
	
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onEnd() {
		// When the countdown finishes, the views return to the same state that a -1 shutdown-time
		// reply sets.
		mShutdownPromptGroup.setVisibility(View.INVISIBLE);
		mShutdownPromptNoSetting.setVisibility(View.VISIBLE);
	}
}
