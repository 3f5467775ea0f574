/*
 * Builds a network configuration from an SSID, password and security type and saves it through the
 * WifiManager, replacing any saved entry with the same SSID before connecting. Connect turns the
 * radio on, waits for it to finish enabling, builds the configuration, then clears old entries and
 * adds and enables the new one; forget removes one matching entry.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dm.NetWork.WiFi.Utils.AccessPointUtil;

import java.util.List;

public class WifiConnect {
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	WifiManager wifiManager;

	public WifiConnect(WifiManager wifimanager) {
		wifiManager = wifimanager;
	}

	// Open wifi before connect to a wifi
	public boolean openWifi() {
		boolean bRet = true;
		if (!wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(true);
		}
		return bRet;
	}

	public boolean closeWifi() {
		boolean bRet = true;
		if (wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(false);
		}
		return bRet;
	}

	// lookup a configured wifi equal the SSID, return it if it exists
	// else return null
	private WifiConfiguration findConfiguredNetwork(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}

	// Build a configuration for the given security type
	private WifiConfiguration createWifiConfiguration(String SSID, String password, int Type) {
		// Returns null for any type other than none, WEP or PSK, which Connect treats as failure;
		// the password is read only for WEP and PSK, so it may be null for an open network.
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		switch (Type) {
		case AccessPointUtil.SECURITY_NONE:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case AccessPointUtil.SECURITY_WEP:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			if (password.length() != 0) {
				int length = password.length();
				// A WEP key of 10, 26 or 58 hex digits is stored raw as a hex key, e.g.
				// 0123456789; any other password is quoted so it is read as an ASCII key.
				if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
					config.wepKeys[0] = password;
				} else {
					config.wepKeys[0] = '"' + password + '"';
				}
			}
			break;
		case AccessPointUtil.SECURITY_PSK:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			if (password.length() != 0) {
				// Exactly 64 hex digits is stored raw as the key itself; anything else is quoted
				// and treated as a passphrase.
				if (password.matches("[0-9A-Fa-f]{64}")) {
					config.preSharedKey = password;
				} else {
					config.preSharedKey = '"' + password + '"';
				}
			}
			break;
		default:
			return null;
		}
		return config;
	}

	public boolean Connect(String SSID, String Password, int Type) {
		// Open, WEP, WPA
		Log.e("test", "Type = " + Type);
		if (!this.openWifi()) {
			Log.e("test", "WifiConnect 1");
			return false;
		}
		// 状态变成WIFI_STATE_ENABLING
		while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) { // 等待的时间可能比较长
			// Polls every 100 ms while the state is ENABLING, blocking the calling thread;
			// interrupts are ignored.
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}

		WifiConfiguration wifiConfig = this.createWifiConfiguration(SSID, Password, Type);
		if (wifiConfig == null) {
			Log.e("test", "WifiConnect 2");
			return false;
		}
		// Each pass removes one saved config with this SSID, so the new config replaces existing
		// ones instead of adding a duplicate. A saved config that cannot be removed fails the
		// connect.
		while (true) {
			WifiConfiguration tempConfig = this.findConfiguredNetwork(SSID);

			if (tempConfig != null) {
				if (!wifiManager.removeNetwork(tempConfig.networkId)) {
					return false;
				}
			} else {
				int netID = wifiManager.addNetwork(wifiConfig);
				boolean bRet = wifiManager.enableNetwork(netID, true);
				Log.e("test", "WifiConnect 3 netID = " + netID);
				return bRet;
			}
		}
	}
	
	public boolean forget(String ssid){
		// Removes only the first saved entry with this SSID and returns true whether or not
		// anything was found or removed.
		WifiConfiguration tempConfig = this.findConfiguredNetwork(ssid);
		
		Log.e("test", "forget netID = " + ssid);
		if(tempConfig != null){
			wifiManager.removeNetwork(tempConfig.networkId);
		}
		return true;
	}
}
