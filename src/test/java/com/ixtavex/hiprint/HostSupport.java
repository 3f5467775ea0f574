package com.ixtavex.hiprint;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part in the app's tests: the phone joining or leaving a WiFi network, as the system
 * reports it (connection info, network state, the NETWORK_STATE_CHANGED broadcast).
 */
public final class HostSupport {
	/** A BSSID with the device's MAC prefix (UDiskMonitor). */
	public static final String DEVICE_BSSID = "84:5d:d7:00:00:01";

	private HostSupport() {
	}

	/** The phone is on the WiFi whose access point has this BSSID. */
	public static void joinWifi(String bssid) {
		setWifi(bssid, NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED);
	}

	/** The phone has left WiFi. */
	public static void leaveWifi() {
		setWifi(null, NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED);
	}

	private static void setWifi(String bssid, NetworkInfo.State state, NetworkInfo.DetailedState detail) {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setSSID(bssid == null ? "<unknown ssid>" : "UDisk_0001");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0,
				true, state);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(bssid == null ? null : network);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
