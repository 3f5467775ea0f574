/*
 * Classifies the device's storage state by fetching "Storage" from its web settings while the
 * phone is on the device's WiFi. Each Checking() call stores its result in mCurState. It also
 * compares the storage section count with the previous call's count to set one-shot refresh flags.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.WiFi.Service.Connect.DeviceMatch;

public class DeviceMountCheck {

	Context mContext;
	private int mCurStorageCount;
	public ConnectState mCurState;
	public ConnectState mOldState;
	public boolean toPCRefreshFlag;
	public boolean toNotPCRefreshFlag;

	public DeviceMountCheck(Context context) {
		mContext = context;
		mCurState = ConnectState.TimeOut;
		mOldState = ConnectState.TimeOut;
		toPCRefreshFlag = false;
		toNotPCRefreshFlag = false;
		mCurStorageCount = 0;
	}

	/**
	 * Returns ToPC for a missing, empty or null-headed section list and NotToPC otherwise. Returns
	 * TimeOut when WiFi is down, the BSSID is missing or not a device, the fetch fails, or an
	 * exception is printed; TimeOut leaves the count and flags unchanged.
	 */
	public ConnectState Checking() {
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
					mCurState = ConnectState.TimeOut;
					return ConnectState.TimeOut;
				}

				String BSSID = wifiinfo.getBSSID();
				if (DeviceMatch.isDevice(BSSID)) {
					WebParameterManage mWebParameterManage = new WebParameterManage(
							UDiskHost.URL);
					boolean ret = mWebParameterManage
							.getParameterFromWeb("Storage");
					if (ret) {
						if (mWebParameterManage.getStorageSectionList() == null
								|| mWebParameterManage.getStorageSectionList()
										.size() == 0
								|| mWebParameterManage.getStorageSectionList()
										.get(0) == null) {

							// Set only on the change from some sections to none: count 2 followed
							// by an empty list gives true, and a second empty reading gives false.
							if (mCurStorageCount != 0)
								toPCRefreshFlag = true;
							else
								toPCRefreshFlag = false;
							toNotPCRefreshFlag = false;
							mCurStorageCount = 0;
							mCurState = ConnectState.ToPC;
							return ConnectState.ToPC;
						} else {

							// Set whenever the section count changes: 0 then 2 gives true, 2 again
							// gives false, and 2 then 1 gives true.
							if (mCurStorageCount != mWebParameterManage
									.getStorageSectionList().size())
								toNotPCRefreshFlag = true;
							else
								toNotPCRefreshFlag = false;
							toPCRefreshFlag = false;
							mCurStorageCount = mWebParameterManage
									.getStorageSectionList().size();

							mCurState = ConnectState.NotToPC;
							return ConnectState.NotToPC;
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception1 : " + e);
		}
		mCurState = ConnectState.TimeOut;
		return ConnectState.TimeOut;
	}

	public enum ConnectState {
		ToPC, NotToPC, TimeOut
	}

}
