/*
 * Shows a shutdown countdown with "shutdown now" and "cancel" buttons. Each time the view is
 * built, it asks for the shutdown time already scheduled. That reply, and the replies to both
 * button commands, come back to mHandler as Messages whose obj is a JSONObject. Clicks first check
 * the auth flag in AppConfig and show an auth dialog instead when it is false. Each command
 * disables its button until a reply or a JSON error turns it back on. A successful cancel swaps in
 * ShutdownFragment, and an HTTP failure swaps in WiFiFragment.
 */
package com.evtatra.wifi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.evtatra.wifi.R;
import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.model.SetTime;
import com.evtatra.wifi.util.CmdHelper;
import com.evtatra.wifi.util.UIHelper;
import com.evtatra.wifi.util.VibratorHelper;
import com.evtatra.wifi.view.CountView;

import org.json.JSONException;
import org.json.JSONObject;

public class CountFragment extends Fragment implements View.OnClickListener {

    /**
     * Used both as the log tag and as the analytics page name.
     */
    private static final String TAG = "ShutdownFragment";
    private CountView mCountView;
    private Button mShutdownNow;
    private Button mShutdownCancel;
    /**
     * init replaces this object, so each new view gets a SetTime dated on the day it was built.
     */
    private SetTime mSetTime = new SetTime();

    private void handleLocal(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return init(inflater, container);
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * replies passed to CmdHelper with it are handled on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject resultJSON;
                String result;
                switch (msg.what) {
                    // reply to "shutdown now"
                    case Constant.MSG_CMD_NOW_SHUTDOWN:
                        resultJSON = (JSONObject) msg.obj;
                        // A reply with no "result" key throws JSONException, which the catch below
                        // handles.
                        result = resultJSON.getString("result");
                        // A result that is neither "ok" nor "fail" shows nothing, but the button
                        // is still enabled again.
                        if ("ok".equalsIgnoreCase(result)) {
                            // The countdown length is the same buffer that onClick added to the
                            // target time.
                            mCountView.start(Constant.NOW_SHUTDOWN_BUFFER_TIME, Constant.COUNT_UNIT);
                        } else if ("fail".equalsIgnoreCase(result)) {
                            UIHelper.showToast(getActivity(), R.string.toast_set_fail);
                        }
                        mShutdownNow.setEnabled(true);
                        break;
                    // reply to "cancel shutdown"
                    case Constant.MSG_CMD_CANCEL_SHUTDOWN:
                        resultJSON = (JSONObject) msg.obj;
                        result = resultJSON.getString("result");
                        if ("ok".equalsIgnoreCase(result)) {
                            VibratorHelper.cancelVibrator(getActivity());
                            ShutdownMainFragment.replaceFragment(new ShutdownFragment());
                            mCountView.cancel();
                        } else if ("fail".equalsIgnoreCase(result)) {
                            UIHelper.showToast(getActivity(), R.string.toast_cancel_fail);
                        }
                        mShutdownCancel.setEnabled(true);
                        break;
                    // waiting for the network
                    case Constant.MSG_HTTP_FAIL:
                        ShutdownMainFragment.replaceFragment(new WiFiFragment());
                        break;
                    // reply to the shutdown time query
                    case Constant.MSG_CMD_QUERY_SHUTDOWN_TIME:
                        resultJSON = (JSONObject) msg.obj;
                        // The value is read as seconds since the epoch, and zero or less leaves
                        // the countdown stopped.
                        long resultTime = resultJSON.getLong("result");
                        if (resultTime > 0) {

                            // Example: a result of 1000 sets the target to 1,000,000 ms, and the
                            // countdown runs for that minus the current PC-clock time.
                            mSetTime.setTime(resultTime * 1000);
                            mCountView.start(mSetTime.getTimeDelta(), Constant.COUNT_UNIT);
                        }
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without a readable result still ends the pending command.
                mShutdownNow.setEnabled(true);
                mShutdownCancel.setEnabled(true);
            }

        }
    };

    /**
     * Builds the view and wires both buttons to this fragment's onClick.
     */
    private View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_count, container, false);
        mCountView = (CountView) view.findViewById(R.id.shutdown_count);
        mShutdownNow = (Button) view.findViewById(R.id.shutdown_now);
        mShutdownCancel = (Button) view.findViewById(R.id.shutdown_cancel);
        mSetTime = new SetTime();
        mShutdownCancel.setOnClickListener(this);
        mShutdownNow.setOnClickListener(this);

        // Runs on every view creation. The reply arrives on mHandler as MSG_CMD_QUERY_SHUTDOWN_TIME
        // and restarts any pending countdown.
        CmdHelper.queryShutdownTime(mHandler);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is given mHandler, so whatever it posts goes through the same switch as
        // command replies.
        if(!AppConfig.instance().getAuth()) {
            UIHelper.showApplyAuthDialog(getActivity(), mHandler);
        } else {
            switch (v.getId()) {
                case R.id.shutdown_now:
                    MobclickAgent.onEvent(getActivity(), Constant.EVENT_NOW_SHUTDOWN);
                    // Targets 7 s past the PC clock, so it is already ahead and getTimeSecond adds
                    // no days. The buffer matches the countdown started when the reply is "ok".
                    mSetTime.setTime(AppConfig.instance().getPCTime(System.currentTimeMillis())
                            + Constant.NOW_SHUTDOWN_BUFFER_TIME + Constant.NOW_SHUTDOWN_BUFFER_TIME_ADD);
                    // getTimeSecond gives the target as whole seconds, dropping milliseconds. The
                    // button stays disabled until mHandler gets the reply.
                    CmdHelper.nowShutdown(mHandler, mSetTime.getTimeSecond());
                    mShutdownNow.setEnabled(false);
                    break;
                case R.id.shutdown_cancel:
                    MobclickAgent.onEvent(getActivity(), Constant.EVENT_CANCEL_SHUTDOWN);
                    // The cancel button stays disabled until a MSG_CMD_CANCEL_SHUTDOWN reply, or a
                    // JSON error, turns it back on.
                    CmdHelper.cancelShutdown(mHandler);
                    mShutdownCancel.setEnabled(false);
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // onPause and onResume pair onPageEnd with onPageStart for the same page name.
        Log.i(TAG, "onPause");
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        // 友盟统计
        MobclickAgent.onPageStart(TAG);
    }

}
