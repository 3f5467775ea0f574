/*
 * Tracks whether the phone is joined to the storage device's Wi-Fi and keeps UDiskConfig's mount
 * mode in step. initMonitor registers a receiver for Wi-Fi state and network-state broadcasts,
 * sets the starting mode and prepares the device folders. After that, each broadcast recomputes
 * the mode and hands it to fireMountModeChanged. Listeners sit in a map keyed by the numeric
 * cookies that attachListener returns and removeListener takes back.
 */
package com.ixtavex.hiprint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UDiskMonitor {
	private static final String TAG = UDiskMonitor.class.getSimpleName();
    /**
     * Compared against the lower-cased BSSID, so the prefix itself must stay lower-case.
     */
    private static final String MAC_FLAG = "84:5d:d7";
	private static UDiskMonitor mInstance = null;
	/**
	 * Cookies start at 1, so attachListener never returns 0 and callers can use it to mean "not
	 * attached".
	 */
	public static final long INVALID_COOKIE = 0;
	private static long sNextCookie = (INVALID_COOKIE + 1);
	private Map<Long, UDiskStateListener> mListenerMap;

	public static interface UDiskStateListener{
		void onMountModeChanged(int mode);
	}

	private UDiskMonitor(){

	}

	public static UDiskMonitor getInstance(){
		if(null == mInstance){
			mInstance = new UDiskMonitor();
		}
		return mInstance;
	}

	public void initMonitor(Context context){
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(mReceiver, filter);
	
		if(isUdiskConnectedByWiFi()){
			UDiskConfig.getInstance().setMountMode(UDiskConfig.MOUNT_WIFI);
		}else{
			UDiskConfig.getInstance().setMountMode(UDiskConfig.MOUNT_NONE);
		}
		FileOperationHelper.getInstance().initUdiskFolders();
		
	}

	public long attachListener(UDiskStateListener listener){
		if(null == mListenerMap){
			mListenerMap = new HashMap<Long, UDiskStateListener>();
		}
		// Post-increment hands out 1, 2, 3 and so on from a static counter; cookies are never
		// reused.
		long cookie = sNextCookie++;
		mListenerMap.put(cookie, listener);

		return cookie;
	}

	public void removeListener(long cookie){
		if(null != mListenerMap && mListenerMap.containsKey(cookie)){
			mListenerMap.remove(cookie);
		}
	}

	/**
	 * Folder set-up and notification happen only once some listener has been attached. Each
	 * broadcast calls this, so listeners hear the mode even when it did not change.
	 */
	private void fireMountModeChanged(int mode){
		if(null != mListenerMap){
			FileOperationHelper.getInstance().initUdiskFolders();
			for(Map.Entry<Long, UDiskStateListener> entry : mListenerMap.entrySet()){
				entry.getValue().onMountModeChanged(mode);
			}
		}
	}
	
	/**
	 * Treats CONNECTING as connected as well as CONNECTED, and needs
	 * BrothersApplication.sApplication to be set.
	 */
	public static boolean isUdiskConnectedByWiFi() {
		boolean result = false;
		Context context = BrothersApplication.sApplication;
		ConnectivityManager connectivityManager =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State networkStatus =
				connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (null != networkStatus &&
				(NetworkInfo.State.CONNECTED == networkStatus ||
						NetworkInfo.State.CONNECTING == networkStatus)) {
			// 当前wifi的BSSID以U盘的MAC前缀开头时，即连接的是U盘
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String bssid = wifiInfo.getBSSID();
			if (null != bssid && bssid.toLowerCase().startsWith(MAC_FLAG)){
				result = true;
			Log.d(TAG,
					"isUdiskOk() BSSID = "
							+ bssid); }
		}
		return result;
	}


	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "wifi state changed!");
			if(isUdiskConnectedByWiFi()){
				UDiskConfig.getInstance().setMountMode(UDiskConfig.MOUNT_WIFI);
			}else{
				UDiskConfig.getInstance().setMountMode(UDiskConfig.MOUNT_NONE);
			}
			fireMountModeChanged(UDiskConfig.getInstance().getMountMode());
		}
	};
}
