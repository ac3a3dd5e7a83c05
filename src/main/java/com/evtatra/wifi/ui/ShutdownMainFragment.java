/*
 * Hosts a child container that shows WiFiFragment, ShutdownFragment or CountFragment, depending on
 * Wi-Fi state and the PC's replies. On creation it adds WiFiFragment and runs checkConnWiFi, which
 * starts commands through initCmd only on a Wi-Fi connection whose default gateway equals
 * WIFI_MASTER_GATEWAY; any other state shows WiFiFragment. The shutdown-time reply then picks
 * ShutdownFragment or CountFragment. The static replaceFragment lets children swap the container
 * through the stored manager and current class, and WiFiStateReceiver changes rerun the check.
 */
package com.evtatra.wifi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.evtatra.wifi.R;
import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.common.WiFiStateReceiver;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.util.CmdHelper;
import com.evtatra.wifi.util.UIHelper;
import com.evtatra.wifi.util.WiFiHelper;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ShutdownMainFragment extends Fragment{
	private static final String TAG = "ShutdownMainFragment";
	/**
	 * Static so other fragments can call replaceFragment. Each new instance stores its own manager,
	 * so a relaunched activity does not reuse the destroyed one's.
	 */
	private static FragmentManager sFragmentManager;
	/**
	 * Class of the child on screen. It starts as WiFiFragment to match the child added in init,
	 * and follows back presses.
	 */
	private static Class sCurrentClass = WiFiFragment.class; 
	
	//本级缓存
	private int mWiFiState = WiFiHelper.WIFI_NO_CONN;
	/**
	 * Reruns the check only when the state differs from the one checkConnWiFi last recorded, so
	 * repeated broadcasts with the same state do nothing.
	 */
	private WiFiStateReceiver.onStateChangeListener mListener = new WiFiStateReceiver.onStateChangeListener(){
		@Override
		public void handleChange(Intent intent) {
			int newWiFiState = WiFiHelper.getWiFiState();
			if (mWiFiState != newWiFiState) {
				//wifi状态改变，检查网关
				checkConnWiFi();
			}
		}
	};
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonData=null;
 			try {
				switch (msg.what) {
				case Constant.MSG_HTTP_FAIL:
					replaceFragment(new WiFiFragment());
					// Besides the toast, the container goes back to WiFiFragment.
					UIHelper.showToast(getActivity(), R.string.toast_http_fail);
					break;
				case Constant.MSG_CMD_APPLY_AUTH:
					jsonData = (JSONObject) msg.obj;
					String result = jsonData.getString("result");
					if ("ok".equalsIgnoreCase(result)) {
						AppConfig.instance().setAuth(true);
						initCmd();
					} else if("fail".equalsIgnoreCase(result)){
						AppConfig.instance().setAuth(false);
						// Unlike the handler in ShutdownFragment, an auth failure here also shows
						// a toast.
						UIHelper.showToast(getActivity(), R.string.toast_apply_fail);
					}
					break;
				case Constant.MSG_CMD_QUERY_NOW_TIME:
					jsonData = (JSONObject) msg.obj;
					long PCTime = jsonData.getLong("result") * 1000;
					AppConfig.instance().setPCTime(PCTime);
					break;
				case Constant.MSG_CMD_QUERY_SHUTDOWN_TIME:
					jsonData = (JSONObject) msg.obj;
					long shutdown_time = jsonData.getLong("result");
					
					// -1 shows ShutdownFragment so a time can be set, and a positive time shows
					// CountFragment. Zero and other negatives keep the current child.
					if (shutdown_time == -1) {
						replaceFragment(new ShutdownFragment());
					}else if(shutdown_time > 0){
						replaceFragment(new CountFragment());
					}
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, container);
	}

	private View init(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fragment_shutdown_main, container, false);

		sFragmentManager = getFragmentManager();
		// Reset because the static outlives earlier instances, and the add below puts a
		// WiFiFragment in the container.
		sCurrentClass = WiFiFragment.class;
		sFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// A back press shows the previous child again, so the class follows the container.
				Fragment shown = getFragmentManager().findFragmentById(R.id.main_shutdown_fragment_container);
				sCurrentClass = shown == null ? null : shown.getClass();
			}
		});
		// Not added to the back stack, so popping the first replacement brings this WiFiFragment
		// back.
		sFragmentManager.beginTransaction().add(R.id.main_shutdown_fragment_container, new WiFiFragment()).commitAllowingStateLoss();
		// Runs after the add, so a replaceFragment(new WiFiFragment()) from here is skipped by the
		// class check instead of stacking a second one.
		checkConnWiFi();
		WiFiStateReceiver.addStateChangeListener(mListener);
		return contentView;
	}
	
	public void checkConnWiFi() {
		int newState = WiFiHelper.getWiFiState();
		if (newState == WiFiHelper.WIFI_CONN) {// 检查网关
			String gateway = WiFiHelper.getDefaultGateway();
			// The constant is the receiver of equals, so a null gateway takes the else branch.
			if (Constant.WIFI_MASTER_GATEWAY.equals(gateway)) {
				initCmd();
			}else{
				replaceFragment(new WiFiFragment());
			}
		} else {// 没有连接WiFi
			replaceFragment(new WiFiFragment());
		}
		// Recorded after acting, so the listener compares later broadcasts against the state just
		// handled.
		mWiFiState = newState;
	}

	private void initCmd() {
		if (!AppConfig.instance().getAuth()) {
			CmdHelper.applyAuth(mHandler);
		} else {
			CmdHelper.queryNowTime(mHandler);
			CmdHelper.queryShutdownTime(mHandler);
		}
	}

	/**
	 * Returns without a transaction when the requested class already shows. Otherwise the
	 * replacement goes on the back stack: WiFiFragment, then ShutdownFragment, then a back press
	 * shows WiFiFragment again. Needs init to have set sFragmentManager first.
	 */
	public static void replaceFragment(Fragment fragment){
		if (sCurrentClass != null && sCurrentClass == fragment.getClass()) {
			return;
		}
		FragmentTransaction transaction = sFragmentManager.beginTransaction();
		transaction.replace(R.id.main_shutdown_fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		sCurrentClass = fragment.getClass();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
	}

	public void check() {
		checkConnWiFi();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Added in init with the view, so it goes with the view.
		WiFiStateReceiver.removeStateChangeListener(mListener);
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        // Clears the private mChildFragmentManager field of the support Fragment by reflection
	        // after the normal detach. If the field is absent or cannot be set, the error is
	        // rethrown as RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
