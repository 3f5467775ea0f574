/*
 * Sends the phone's current time and time zone to the device's web settings, but only while WiFi
 * is connected or connecting to an access point that DeviceMatch.isDevice accepts by BSSID.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.WiFi.Service.Connect.DeviceMatch;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Time;

public class DateSync {

	Context mContext;

	public DateSync(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Returns true only when setTime succeeds; a missing BSSID, a network that is not the device,
	 * a failed request or any exception (which is printed) gives false.
	 */
	public boolean Sync() {
		// /检查是否打开wifi，连接上路由器，如果打开wifi，连接上路由器，则传输数据
		try {
			WifiInfo wifiinfo;
			NetworkInfo.State wifi = ((ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				WifiManager wifim = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				wifiinfo = wifim.getConnectionInfo();
				if (wifiinfo.getBSSID() == null) {
					return false;
				}

				String BSSID = wifiinfo.getBSSID();
				if (DeviceMatch.isDevice(BSSID)) {
					WebParameterManage mWebParameterManage = new WebParameterManage(
							UDiskHost.URL);
					long cur = System.currentTimeMillis();
					// Both strings come from the same millisecond reading, so time and zone
					// describe one instant.
					Time mTime = new Time(Time.getTimeString(cur), Time
							.getZoneString(cur));
					boolean ret = mWebParameterManage.setTime(mTime);
					if (ret)
						return true;
					else
						return false;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			System.out.println("Exception1 : " + e);
		}
		return false;
	}

}
