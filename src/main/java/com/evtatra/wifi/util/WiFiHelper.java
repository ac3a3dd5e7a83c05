/*
 * Reads Wi-Fi status from the system services (connection state, current SSID, gateway address and
 * MAC address) and can enable a saved network. Most methods use the application context from
 * WiFiApp. getWiFiState(Context) uses the given context only for WifiManager, while its
 * connectivity check goes through isConnWiFi with the app context.
 */
package com.evtatra.wifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evtatra.wifi.common.WiFiApp;

import java.util.List;

public class WiFiHelper {
	public static final int WIFI_CONN = 0;
	public static final int WIFI_NO_CONN = 1;
	public static final int WIFI_CLOSE = 2;

	public static int getWiFiState() {
		return getWiFiState(WiFiApp.getCtx());
	}

	public static int getWiFiState(Context context) {
		int state = WIFI_NO_CONN;
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null) {
			// A null WifiManager or a disabled or disabling radio reports WIFI_NO_CONN; any other
			// radio state, including enabling, defers to isConnWiFi.
			int wifiState = wifiMgr.getWifiState();
			if (wifiState == WifiManager.WIFI_STATE_DISABLED
					|| wifiState == WifiManager.WIFI_STATE_DISABLING) {
				state = WIFI_NO_CONN;
			} else {
				if (isConnWiFi())
					state = WIFI_CONN;
				else
					state = WIFI_NO_CONN;
			}
		}
		return state;
	}

	private static boolean isConnWiFi() {
		Context context = WiFiApp.getCtx();
		boolean isActive;
		boolean isConn;

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			isActive = networkInfo.isAvailable();
			if (!isActive) {
				return false;
			}
		} else {
			return false;
		}

		// The active network only has to exist and be available; the result then comes from the
		// Wi-Fi network's own state, whatever type the active network is.
		NetworkInfo.State state = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (state == NetworkInfo.State.CONNECTED) {
			isConn = true;
		} else {
			isConn = false;
		}
		return isConn;

	}

	public static String getWiFiName() {
		String wifiName = null;
		WifiManager wifiMgr = (WifiManager) WiFiApp.getCtx()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo != null) {
			wifiName = wifiInfo.getSSID();
		}
		return wifiName;
	}

	public static void findWiFi() {
		WifiManager wifiMgr = (WifiManager) WiFiApp.getCtx()
				.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiList = wifiMgr.getConfiguredNetworks();
		if (wifiList != null && wifiList.size() > 0) {
			// Only the first saved network is tried, and passing true disables all others while
			// connecting to it.
			int id = wifiList.get(0).networkId;
			wifiMgr.enableNetwork(id, true);
		}
	}

	public static String getDefaultGateway() {
		WifiManager wifiMan = (WifiManager) WiFiApp.getCtx().getSystemService(
				Context.WIFI_SERVICE);

		DhcpInfo dhcpInfo = wifiMan.getDhcpInfo();
		StringBuilder gatewayIp = new StringBuilder();

		if (dhcpInfo != null) {
			int ip = dhcpInfo.gateway;
			gatewayIp.append((ip & 0xff)).append(".")
					.append(((ip >> 8) & 0xff)).append(".")
					.append(((ip >> 16) & 0xff)).append(".")
					.append(((ip >> 24) & 0xff));
		}
		return gatewayIp.toString();
	}

	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) WiFiApp.getCtx().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
}
