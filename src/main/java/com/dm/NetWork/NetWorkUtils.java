package com.dm.NetWork;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's WiFi state as the WiFi module reads it: whether WiFi is on, and the access point
 * (the "gateway") the phone is joined to.
 */
public class NetWorkUtils {

	public static boolean isWiFiOpen(Context context) {
		// getSystemService may give null; WiFi then counts as off.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * The BSSID of the access point the phone is joined to, or null when it is on none. The device
	 * is told apart by this address (DeviceMatch, MatchDeviceDefault).
	 */
	public static String getGatewayMacAddress(Context context) {
		WifiInfo info = getConnectionInfo(context);
		if (info == null || info.getBSSID() == null) {
			return null;
		}
		return info.getBSSID();
	}

	/**
	 * The SSID of the access point the phone is joined to, without quotes; "" when there is none.
	 */
	public static String getGatewaySSID(Context context) {
		WifiInfo info = getConnectionInfo(context);
		if (info == null || info.getSSID() == null) {
			return "";
		}
		// Android quotes an SSID it can decode: "Home" in quotes becomes Home.
		return info.getSSID().replace("\"", "");
	}

	private static WifiInfo getConnectionInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager == null ? null : wifiManager.getConnectionInfo();
	}
}
