/*
 * Caches facts about the device and about the app's own package in static fields. The static block
 * takes the application context from WiFiApp.getCtx, so the class must not load before that
 * context exists. Each getter fills its holder on the first call and then returns the same
 * instance every time.
 */
package com.evtatra.wifi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evtatra.wifi.common.WiFiApp;

public class EnvHelper {

	private static VersionInfo sVerInfo;
	private static PackInfo sPackInfo;

	private static Context sCtx;
	private static TelephonyManager sTelMgr;
	private static PackageManager sPackMgr;

	static {
		sCtx = WiFiApp.getCtx();
		sTelMgr = (TelephonyManager) sCtx.getSystemService(Context.TELEPHONY_SERVICE);
		sPackMgr = sCtx.getPackageManager();
	}

	public static VersionInfo getVersionInfo() {
		if (sVerInfo == null) {
			sVerInfo = new VersionInfo();
			// getDeviceSoftwareVersion may return null, and the field is then stored as null.
			sVerInfo.mSoftVer = sTelMgr.getDeviceSoftwareVersion();
			sVerInfo.mSDKVer = Build.VERSION.RELEASE;
			sVerInfo.mSDKVerInt = Build.VERSION.SDK_INT;
		}

		return sVerInfo;
	}

	public static PackInfo getPackInfo() {
		if (sPackInfo == null) {
			sPackInfo = new PackInfo();
			sPackInfo.mSelfPackName = sCtx.getPackageName();
			try {
				// If the lookup throws NameNotFoundException, the cached object keeps the package
				// name but a version code of 0 and a null version name, and it is never filled
				// again.
				PackageInfo packInfo = sPackMgr.getPackageInfo(sPackInfo.mSelfPackName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				sPackInfo.mSelfVerCode = packInfo.versionCode;
				sPackInfo.mSelfVerName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return sPackInfo;
	}

	public static String getPackName() {
		// Triggers the lazy getPackInfo fill when it has not run yet.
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
