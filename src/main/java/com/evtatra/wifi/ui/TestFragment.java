/*
 * Runs a download speed test and shows its readings on a Dashboard gauge and in text. A button
 * click goes through clickStartTest to testNetSpeed, which starts NetTestHelper with mHandler and
 * puts the screen into its testing state. handleLocal routes each reading, and the final one
 * restores the button, shows a rank and clears the AppConfig test flag. The Wi-Fi state text is
 * taken from WiFiHelper at creation and then follows WiFiStateReceiver broadcasts.
 */
package com.evtatra.wifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtatra.wifi.R;
import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.common.WiFiStateReceiver;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.util.FormatUtil;
import com.evtatra.wifi.util.NetTestHelper;
import com.evtatra.wifi.util.UIHelper;
import com.evtatra.wifi.util.WiFiHelper;
import com.evtatra.wifi.view.Dashboard;

/**
 * Network speed test screen. NetTestHelper results arrive on mHandler: MSG_DOWNLOAD_INSTANT_SPEED is
 * a live reading, MSG_DOWNLOAD_SPEED the final one, and obj is a Float.
 */
public class TestFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "TestNetFragment";
	private Button mSpeedBtn; 
	private Dashboard mDashboard;
	private Activity mAty;
	private TextView mWifiState;
	private TextView mSpeedVal;
	private TextView mSpeedRank;
	
	private WiFiStateReceiver.onStateChangeListener mListener = new WiFiStateReceiver.onStateChangeListener(){
		@Override
		public void handleChange(Intent intent) {
			// Only network-state broadcasts change the text. DISCONNECTED shows the "no" string
			// and CONNECTED shows the "ok" string; other states, such as connecting, leave the
			// text as it is.
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				//wifi不可用
				if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					updateWifiState(FormatUtil.getResById(R.string.test_wifi_state_no), FormatUtil.getResById(R.string.test_wifi_state_no));
				}
				if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					updateWifiState(WiFiHelper.getWiFiName(), FormatUtil.getResById(R.string.test_wifi_state_ok));
				}
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handleMsgCmd returns false, so every message reaches handleLocal.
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
		return false;
	}
	
	private void handleLocal(Message msg) {
		switch (msg.what) {
		case Constant.MSG_DOWNLOAD_INSTANT_SPEED:
			// The Float in obj is unboxed to the float parameter.
			handleInstantSpeed((Float)msg.obj);
			break;
		case Constant.MSG_DOWNLOAD_SPEED:
			handleLastSpeed((Float)msg.obj);
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, container);
	}

	private View init(LayoutInflater inflater, ViewGroup container) {
		mAty = getActivity();

		View view = inflater.inflate(R.layout.fragment_test, container, false);
		mDashboard = (Dashboard) view.findViewById(R.id.test_dashboard);
		mSpeedRank = (TextView) view.findViewById(R.id.test_speed_rank);
		mSpeedBtn = (Button) view.findViewById(R.id.test_speed_btn);
		mWifiState = (TextView) view.findViewById(R.id.test_wifi_state);
		mSpeedVal = (TextView) view.findViewById(R.id.test_network_val);
		
		mSpeedBtn.setOnClickListener(this);

		
		
		// The initial text comes from the current Wi-Fi state, because the receiver reports only
		// later changes.
		if (WiFiHelper.getWiFiState() == WiFiHelper.WIFI_CONN) {
			updateWifiState(WiFiHelper.getWiFiName(), FormatUtil.getResById(R.string.test_wifi_state_ok));
		}else{
			updateWifiState(FormatUtil.getResById(R.string.test_wifi_state_no), FormatUtil.getResById(R.string.test_wifi_state_no));
		}
		updateNetSpeed(FormatUtil.getResById(R.string.test_speed_no));
		
		WiFiStateReceiver.addStateChangeListener(mListener);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_speed_btn:
			clickStartTest();
			break;

		default:
			break;
		}
	}
	
	private void clickStartTest() {
			MobclickAgent.onEvent(mAty, Constant.EVENT_TEST_SPEED);
			// Both this and testNetSpeed check Wi-Fi, and each shows the no-Wi-Fi toast when it is
			// not connected.
			if (WiFiHelper.getWiFiState() == WiFiHelper.WIFI_CONN) {
				testNetSpeed();
			} else {
				UIHelper.showToast(mAty, R.string.toast_no_wifi);
			}
	}
	
	private void updateWifiState(String wifiName,String wifiState) {
		mWifiState.setText(FormatUtil.format(R.string.test_wifi_state_dec, wifiState));
	}
	
	private void updateNetSpeed(String speed) {
   		mSpeedVal.setText(FormatUtil.format(R.string.test_network_speed_dec, speed));
	}
	
	/**
	 * The final reading enables the button again, restores its idle background, moves the gauge
	 * and clears the test flag that testNetSpeed set.
	 */
	private void handleLastSpeed(float speedInB) {
		updateNetSpeed(FormatUtil.formatSpeed(speedInB));
		mSpeedBtn.setEnabled(true);
		mDashboard.setAnimDegress(NetTestHelper.getDegressBySpeed(speedInB), speedInB);
		mSpeedBtn.setBackgroundResource(R.drawable.test_speed_btn_selector);
		// "%" is appended to the score before formatting, so a score of 80 is shown as "80%" in
		// test_speed_rank.
		mSpeedRank.setText(FormatUtil.format(R.string.test_speed_rank, NetTestHelper.getScoreBySpeed(speedInB)+"%"));
		AppConfig.instance().setTestSpeed(false);
	}
	
	/**
	 * Live readings update only the text and the gauge; the button stays disabled until the final
	 * reading.
	 */
	private void handleInstantSpeed(float curSpeedInB) {
		updateNetSpeed(FormatUtil.formatSpeed(curSpeedInB));
		mDashboard.setAnimDegress(NetTestHelper.getDegressBySpeed(curSpeedInB), curSpeedInB);
	}

	private void testNetSpeed() {
			if (WiFiHelper.getWiFiState() == WiFiHelper.WIFI_CONN) {
				//WiFi开启，开始网速测试
				NetTestHelper netTest = new NetTestHelper(mHandler);
				netTest.testDownloadSpeed();
				// Kept disabled until the final reading arrives, so tests cannot overlap.
				mSpeedBtn.setEnabled(false);
				// Gauge and text start from zero before the first reading arrives.
				mDashboard.setAnimDegress(NetTestHelper.getDegressBySpeed(0d), 0f);
				updateNetSpeed(FormatUtil.formatSpeed(0d));
				mSpeedRank.setVisibility(View.VISIBLE);
				mSpeedRank.setText(R.string.test_speed_ing);
				mSpeedBtn.setBackgroundResource(R.drawable.test_speeding);
				// Set true here and cleared in handleLastSpeed when the final reading arrives.
				AppConfig.instance().setTestSpeed(true);
			} else {
				UIHelper.showToast(mAty, R.string.toast_no_wifi);
			}
		}

	public void check() {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Added in init with the view, so it goes with the view.
		WiFiStateReceiver.removeStateChangeListener(mListener);
	}
}
