/*
 * Maps a saved configuration or a scan result to one of four security codes, and a scan result to
 * a short label.
 */
package com.dm.NetWork.WiFi.Utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

public class AccessPointUtil {
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;

	public static int getSecurity(WifiConfiguration config) {
		// PSK is checked first, then WPA-EAP or 802.1X; only when neither is set does a key in WEP
		// slot 0 mark it WEP.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return SECURITY_PSK;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}

	public static int getSecurity(ScanResult result) {
		// Checks run WEP, PSK, EAP, so a capabilities string containing both WEP and PSK counts as
		// WEP; getSecurityStr follows the same order.
		if (result.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		}
		if (result.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		}
		if (result.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	public static String getSecurityStr(ScanResult result) {
		if (result.capabilities.contains("WEP")) {
			return "WEP";
		}
		if (result.capabilities.contains("PSK")) {
			return "PSK";
		}
		if (result.capabilities.contains("EAP")) {
			return "EAP";
		}
		return "NONE";
	}
}
