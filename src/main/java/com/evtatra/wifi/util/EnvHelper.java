package com.evtatra.wifi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evtatra.wifi.common.WiFiApp;

/**
 * The static block reads WiFiApp.getCtx() on first use of this class, so the context must exist by
 * then.
 */
public class EnvHelper {

	private static VersionInfo mVerInfo;
	private static PackInfo mPackInfo;

	private static Context mCtx;
	private static TelephonyManager mTelMgr;
	private static PackageManager mPackMgr;

	static {
		mCtx = WiFiApp.getCtx();
		mTelMgr = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		mPackMgr = mCtx.getPackageManager();
	}

	public static VersionInfo getVersionInfo() {
		// Built on the first call and then reused, because these values do not change while the
		// process runs.
		if (mVerInfo == null) {
			mVerInfo = new VersionInfo();
			mVerInfo.mSoftVer = mTelMgr.getDeviceSoftwareVersion();
			mVerInfo.mSDKVer = Build.VERSION.RELEASE;
			mVerInfo.mSDKVerInt = Build.VERSION.SDK_INT;
		}

		return mVerInfo;
	}

	public static PackInfo getPackInfo() {
		if (mPackInfo == null) {
			mPackInfo = new PackInfo();
			mPackInfo.mSelfPackName = mCtx.getPackageName();
			try {
				PackageInfo packInfo = mPackMgr.getPackageInfo(mPackInfo.mSelfPackName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				mPackInfo.mSelfVerCode = packInfo.versionCode;
				mPackInfo.mSelfVerName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return mPackInfo;
	}

	public static String getPackName() {
		return getPackInfo().mSelfPackName;
	}

	public static class PackInfo {
		public String mSelfPackName;
		public String mSelfVerName;
		public int mSelfVerCode;
	}

	/**
	 * 
	 * 手机版本号相关信息
	 * 
	 */
	public static class VersionInfo {
		public String mSoftVer;
		public String mSDKVer;
		public int mSDKVerInt;
	}
	
}
