/*
 * Wraps the system WifiManager for one caller: it toggles the radio, holds an optional wifi lock,
 * looks up and enables saved networks, and reports details of the current connection. The
 * constructor takes one snapshot of the connection info and the saved-network list. The connection
 * getters read only that snapshot, while startScan and connectConfiguration(String) can reload the
 * saved list. Saving a new network or forgetting one is handed to a fresh WifiConnect built on the
 * same manager.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiAdmin {
	private WifiManager mWifiManager;

	/**
	 * Connection snapshot taken once in the constructor; every getter below reads it, so a new
	 * WifiAdmin is needed to see a later connection.
	 */
	private WifiInfo mWifiInfo;

	/**
	 * Null until startScan runs; getWifiList and lookUpScan read it.
	 */
	private List<ScanResult> mWifiList;

	/**
	 * Saved networks, loaded in the constructor and reloaded by startScan; the isConfiguration
	 * lookups compare against this list, so they do not see networks saved after the last load.
	 */
	private List<WifiConfiguration> mWifiConfiguration;

	/**
	 * Assigned only by creatWifiLock, so that call must come before acquireWifiLock or
	 * releaseWifiLock.
	 */
	WifiManager.WifiLock mWifiLock;

	private static final String TAG = "WifiAdmin";

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();

		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}
	
	public boolean disConnect(){
		return mWifiManager.disconnect();
	}

	public boolean isWiFiOpen() {
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * Returns true at once when the radio is already on; otherwise returns whether the enable
	 * request was accepted.
	 */
	public boolean openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			return mWifiManager.setWifiEnabled(true);
		}
		return true;
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void acquireWifiLock() {
		mWifiLock.acquire();
	}

	public void releaseWifiLock() {
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	public void creatWifiLock() {
		mWifiLock = mWifiManager.createWifiLock("Test");
	}

	public List<WifiConfiguration> getConfiguration() {
		return mWifiConfiguration;
	}

	/**
	 * Indexes match the list returned by getConfiguration; an index past its end does nothing.
	 */
	public void connectConfiguration(int index) {
		if (index >= mWifiConfiguration.size()) {
			return;
		}
		mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
	}

	/**
	 * Enables the saved network whose stored SSID equals the name wrapped in quotes (Home matches
	 * "Home"), disabling the others; false when no list can be read or nothing matches.
	 */
	public boolean connectConfiguration(String ssid) {

		if (mWifiConfiguration == null) {
			mWifiConfiguration = mWifiManager.getConfiguredNetworks();
			if (mWifiConfiguration == null) {
				return false;
			}
		}

		// configured SSIDs are stored in quotes
		String quotedSSID = "\"" + ssid + "\"";

		if (mWifiConfiguration != null && ssid != null)
			Log.i(TAG, "connectConfiguration ssid = " + ssid + ";mWifiConfiguration = " + mWifiConfiguration);
		for (int i = 0; i < mWifiConfiguration.size(); i++) {

			if (quotedSSID.equals(mWifiConfiguration.get(i).SSID)) {
				Log.i(TAG, "connectConfiguration ssid = " + ssid + ";mWifiConfiguration.size() = " + mWifiConfiguration.size() + ";i = " + i);
				Log.i(TAG, "mWifiConfiguration.get(i) = " + mWifiConfiguration.get(i));
				Log.i(TAG, "mWifiConfiguration.get(i).networkId = " + mWifiConfiguration.get(i).networkId);

				return mWifiManager.enableNetwork(mWifiConfiguration.get(i).networkId, true);
			}
		}
		return false;
	}

	/**
	 * Requests a scan, then reloads both mWifiList and mWifiConfiguration from the manager in the
	 * same call.
	 */
	public void startScan() {
		mWifiManager.startScan();

		mWifiList = mWifiManager.getScanResults();
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	public StringBuilder lookUpScan() {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < mWifiList.size(); i++) {
			stringBuilder.append("Index_" + new Integer(i + 1).toString() + ":");

			stringBuilder.append((mWifiList.get(i)).toString());
			stringBuilder.append("/n");
		}
		return stringBuilder;
	}

	public String getMacAddress() {
		if ((mWifiInfo == null) || (mWifiInfo.getMacAddress() == null)) {
			return "NULL";
		}
		return mWifiInfo.getMacAddress();
	}

	public String getBSSID() {
		if ((mWifiInfo == null) || (mWifiInfo.getBSSID() == null)) {
			return "NULL";
		}
		return mWifiInfo.getBSSID();
	}

	/**
	 * Strips every double quote, so a stored "Home" comes back as Home, matching the bare SSID in
	 * a ScanResult.
	 */
	public String getSSID() {
		if ((mWifiInfo == null) || (mWifiInfo.getSSID() == null)) {
			return "NULL";
		}
		return mWifiInfo.getSSID().replace("\"", "");
	}

	public int getIPAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	public int getNetworkId() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
	}

	public String getWifiInfo() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
	}

	public SupplicantState getSupplicantState() {
		return mWifiInfo.getSupplicantState();
	}

	public NetworkInfo.DetailedState getDetailedState() {
		return WifiInfo.getDetailedStateOf(getSupplicantState());
	}

	/**
	 * Saves the configuration and immediately tries to connect to it, disabling the other saved
	 * networks.
	 */
	public void addNetwork(WifiConfiguration config) {

		int netId = mWifiManager.addNetwork(config);
		boolean enabled = mWifiManager.enableNetwork(netId, true);
		System.out.println("a--" + netId);
		System.out.println("b--" + enabled);

	}

	public void disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	/**
	 * Both overloads match on the quoted form, since saved SSIDs carry quotes and scan SSIDs do
	 * not.
	 */
	public boolean isConfiguration(ScanResult scanResult) {
		String quotedSSID = "\"" + scanResult.SSID + "\"";

		for (int i = 0; i < mWifiConfiguration.size(); i++) {
			if (quotedSSID.equals(mWifiConfiguration.get(i).SSID)) {
				return true;
			}
		}
		return false;
	}

	public boolean isConfiguration(String ssid) {
		String quotedSSID = "\"" + ssid + "\"";
		for (int i = 0; i < mWifiConfiguration.size(); i++) {
			if (quotedSSID.equals(mWifiConfiguration.get(i).SSID)) {
				return true;
			}
		}
		return false;
	}

	public boolean isConfigurationWithMac(String mac) {
		for (int i = 0; i < mWifiConfiguration.size(); i++) {
			if (mac.equals(mWifiConfiguration.get(i).BSSID)) {
				return true;
			}
		}
		return false;
	}

	public WifiConfiguration getWifiConfigurationWithMac(String mac) {
		for (int i = 0; i < mWifiConfiguration.size(); i++) {
			if (mac.equals(mWifiConfiguration.get(i).BSSID)) {
				return mWifiConfiguration.get(i);
			}
		}
		return null;
	}

	public boolean Forget(String ssid) {
		WifiConnect mWifiConnect = new WifiConnect(mWifiManager);

		return mWifiConnect.forget(ssid);
	}

	/**
	 * Type takes the AccessPointUtil SECURITY_ values; see WifiConnect.Connect for how an existing
	 * saved entry is replaced.
	 */
	public boolean Connect(String SSID, String Password, int Type) {
		// Open, WEP, PSK
		Log.e("test", "Type = " + Type);
		WifiConnect mWifiConnect = new WifiConnect(mWifiManager);

		return mWifiConnect.Connect(SSID, Password, Type);

	}

}
