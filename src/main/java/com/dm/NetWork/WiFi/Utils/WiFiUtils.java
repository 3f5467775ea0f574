/*
 * Static helpers that turn scan results into WifiAPData rows for display, order them, check
 * whether a network is saved or connected, and start or forget connections. Helpers that read wifi
 * state build a fresh WifiAdmin or WiFiConnectManage per call, so each sees the state at that
 * moment. getWifiListData fills each row's SSID, security, four-step signal level, remembered and
 * connected flags; the ordering helpers then use those flags and levels, and connect uses the SSID
 * and security flag.
 */
package com.dm.NetWork.WiFi.Utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Service.Connect.WifiAdmin;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.android.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class WiFiUtils {
	public static boolean getCompareResultAndConfig(Context context, ScanResult mScanResult) {
		WifiAdmin mWifiAdmin = new WifiAdmin(context);

		return mWifiAdmin.isConfiguration(mScanResult);
	}

	public static String getSSID(Context context) {
		WifiAdmin mWifiAdmin = new WifiAdmin(context);
		return mWifiAdmin.getSSID();
	}
	
	public enum WiFiConnectState {
		UNKNOW, CONNECTING, AUTHENTICATING, CONNECTED
	}

	/**
	 * UNKNOW when the current SSID differs from ssid; otherwise CONNECTED when the supplicant is
	 * COMPLETED and the detailed state is OBTAINING_IPADDR, AUTHENTICATING when the supplicant is
	 * in FOUR_WAY_HANDSHAKE and the detailed state is AUTHENTICATING, else CONNECTING. Each
	 * getSSID call builds another WifiAdmin, so the SSID and the states come from separate
	 * snapshots.
	 */
	public static WiFiConnectState getWiFiConnectStateBySSID(Context context, String ssid){
		WifiAdmin mWifiAdmin = new WifiAdmin(context);

		MLog.d("WiFiUtils", "ssid = " + getSSID(context));
		MLog.d("WiFiUtils", "mSupplicantState = " + mWifiAdmin.getSupplicantState());
		MLog.d("WiFiUtils", "mDetailedState = " + mWifiAdmin.getDetailedState());
		
		return getSSID(context).equals(ssid) ? SupplicantState.COMPLETED == mWifiAdmin.getSupplicantState() ? NetworkInfo.DetailedState.OBTAINING_IPADDR == mWifiAdmin
				.getDetailedState() ? WiFiUtils.WiFiConnectState.CONNECTED : WiFiUtils.WiFiConnectState.CONNECTING
				: SupplicantState.FOUR_WAY_HANDSHAKE == mWifiAdmin.getSupplicantState()
							&& NetworkInfo.DetailedState.AUTHENTICATING == mWifiAdmin.getDetailedState() ? WiFiUtils.WiFiConnectState.AUTHENTICATING
							: WiFiUtils.WiFiConnectState.CONNECTING
				: WiFiUtils.WiFiConnectState.UNKNOW;
	}
	
	/**
	 * Same decision as getWiFiConnectStateBySSID without the SSID check, so it never returns
	 * UNKNOW.
	 */
	public static WiFiConnectState getWiFiConnectState(Context context) {
		WifiAdmin mWifiAdmin = new WifiAdmin(context);

		MLog.d("WiFiUtils", "ssid = " + getSSID(context));
		MLog.d("WiFiUtils", "mSupplicantState = " + mWifiAdmin.getSupplicantState());
		MLog.d("WiFiUtils", "mDetailedState = " + mWifiAdmin.getDetailedState());

		return SupplicantState.COMPLETED == mWifiAdmin.getSupplicantState() ? NetworkInfo.DetailedState.OBTAINING_IPADDR == mWifiAdmin
				.getDetailedState() ? WiFiUtils.WiFiConnectState.CONNECTED : WiFiUtils.WiFiConnectState.CONNECTING
				: SupplicantState.FOUR_WAY_HANDSHAKE == mWifiAdmin.getSupplicantState()
				&& NetworkInfo.DetailedState.AUTHENTICATING == mWifiAdmin.getDetailedState() ? WiFiUtils.WiFiConnectState.AUTHENTICATING
				: WiFiUtils.WiFiConnectState.CONNECTING;
	}
	
	public boolean isConnected(Context context, String ssid) {
		WiFiConnectState mWiFiConnectState = getWiFiConnectStateBySSID(context, ssid);
		return mWiFiConnectState == WiFiConnectState.CONNECTED ? true : false;
	}

	

	/**
	 * Ordering runs only when sequence is true; otherwise rows keep the scan order.
	 */
	public static List<WifiAPData> getWifiListData(Context context, List<ScanResult> scanResults, boolean sequence) {
		List<WifiAPData> mList = getWifiListData(context, scanResults);
		if (mList != null && sequence) {
			mList = getSequenceAPList(mList);
		}
		return mList;
	}

	public static List<WifiAPData> getWifiListData(Context context, List<ScanResult> scanResults) {
		WifiAdmin mWifiAdmin = new WifiAdmin(context);
		List<WifiAPData> mList = new ArrayList<WifiAPData>();
		List<WifiConfiguration> mWifiConfiguration = mWifiAdmin.getConfiguration();
		for (int i = 0; i < scanResults.size(); i++) {
			ScanResult mScanResult = scanResults.get(i);
			WifiAPData mWifiData = new WifiAPData(null, false, false, 0, false, 0, mScanResult);
			mWifiData.setSSID(mScanResult.SSID);

			int mSecurity = AccessPointUtil.getSecurity(mScanResult);

			mWifiData.setSecuritytype(mSecurity);

			if (mSecurity == AccessPointUtil.SECURITY_NONE) {
				mWifiData.setSecurity(false);
			} else {
				mWifiData.setSecurity(true);
			}

			// Buckets the RSSI into levels 0 to 3; the ordering helpers sort on this value.
			int mLevel = WifiManager.calculateSignalLevel(mScanResult.level, 4);

			mWifiData.setLevel(mLevel);

			boolean mRemember = isRemember(mWifiConfiguration, mScanResult);

			mWifiData.setRemember(mRemember);

			// WifiAdmin.getSSID strips quotes, so it compares directly with the bare scan SSID;
			// only the name is compared, so every row sharing the connected SSID is marked
			// connected.
			mWifiData.setConnected((mScanResult.SSID.equals(mWifiAdmin.getSSID())));

			mList.add(mWifiData);
		}
		return mList;
	}

	/**
	 * Remembered means a saved configuration has the same SSID in quotes; security type and BSSID
	 * are not compared.
	 */
	private static boolean isRemember(List<WifiConfiguration> mWifiConfiguration, ScanResult mScanResult) {

		String quotedSSID = "\"" + mScanResult.SSID + "\"";

		for (int i = 0; i < mWifiConfiguration.size(); i++) {
			if (quotedSSID.equals(mWifiConfiguration.get(i).SSID)) {
				return true;
			}
		}
		return false;
	}

	public static boolean forget(Context context, WifiAPData mWifiListData) {
		WifiAdmin mWifiAdmin = new WifiAdmin(context);
		return mWifiAdmin.Forget(mWifiListData.getSSID());
	}

	/**
	 * A saved network is enabled as is; an unsaved open network gets a new configuration with no
	 * password; an unsaved secured network returns false without trying.
	 */
	public static boolean connect(Context context, WifiAPData mWifiData) {
		boolean bRet = false;
		WifiAdmin mWifiAdmin = new WifiAdmin(context);
		if (mWifiAdmin.isConfiguration(mWifiData.getSSID())) {
			bRet = mWifiAdmin.connectConfiguration(mWifiData.getSSID());
		} else if (mWifiData.getSecurity() == false) {
			bRet = mWifiAdmin.Connect(mWifiData.getSSID(), null, AccessPointUtil.SECURITY_NONE) ? true : false;
		}
		return bRet;
	}

	// Order: connected first, then remembered, then the rest, each by signal level
	private static List<WifiAPData> getSequenceAPList(List<WifiAPData> listAP) {
		if (listAP == null) {
			return null;
		}
		ArrayList<WifiAPData> mListAP;
		mListAP = new ArrayList<WifiAPData>();

		// getSSIDConneted supplies the first row marked connected; the two lists leave out every
		// connected row, so remembered and other rows never repeat it.
		WifiAPData connected = getSSIDConneted(listAP);
		ArrayList<WifiAPData> remenberList = getSSIDRemenberList(listAP);
		ArrayList<WifiAPData> otherList = getSSIDOther(listAP);

		if (connected != null) {
			mListAP.add(connected);
		}
		if (remenberList.size() > 0) {
			mListAP.addAll(remenberList);
		}

		if (otherList.size() > 0) {
			mListAP.addAll(otherList);
		}

		return mListAP;
	}

	private static ArrayList<WifiAPData> getSSIDOther(List<WifiAPData> listAP) {
		ArrayList<WifiAPData> mListAP = new ArrayList<WifiAPData>();
		ArrayList<WifiAPData> sortedList = new ArrayList<WifiAPData>();

		for (int i = 0; i < listAP.size(); i++) {
			WifiAPData mAPTemp = listAP.get(i);
			if (mAPTemp.getRemember() == false && mAPTemp.getConnected() == false) {
				mListAP.add(mAPTemp);
			}
		}
		// Selection sort, highest level first: each pass takes the largest remaining level,
		// keeping the earlier row on ties because the test is strict. Levels [1, 3, 3] come out as
		// the first 3, the second 3, then 1.
		while (mListAP.size() > 0) {
			WifiAPData mAPTemp = mListAP.get(0);
			for (int i = 0; i < mListAP.size(); i++) {
				if (mAPTemp.getLevel() < mListAP.get(i).getLevel()) {
					mAPTemp = mListAP.get(i);
				}
			}
			sortedList.add(mAPTemp);
			mListAP.remove(mAPTemp);
		}

		return sortedList;
	}

	private static ArrayList<WifiAPData> getSSIDRemenberList(List<WifiAPData> listAP) {
		ArrayList<WifiAPData> mListAP = new ArrayList<WifiAPData>();
		ArrayList<WifiAPData> sortedList = new ArrayList<WifiAPData>();

		for (int i = 0; i < listAP.size(); i++) {
			WifiAPData mAPTemp = listAP.get(i);
			if (mAPTemp.getRemember() == true && mAPTemp.getConnected() == false) {
				mListAP.add(mAPTemp);
			}
		}
		// Same highest-level-first selection sort as getSSIDOther, over remembered rows that are
		// not connected.
		while (mListAP.size() > 0) {
			WifiAPData mAPTemp = mListAP.get(0);
			for (int i = 0; i < mListAP.size(); i++) {
				if (mAPTemp.getLevel() < mListAP.get(i).getLevel()) {
					mAPTemp = mListAP.get(i);
				}
			}
			sortedList.add(mAPTemp);
			mListAP.remove(mAPTemp);
		}

		return sortedList;
	}

	private static WifiAPData getSSIDConneted(List<WifiAPData> listAP) {
		for (int i = 0; i < listAP.size(); i++) {
			WifiAPData mAPTemp = listAP.get(i);
			if (listAP.get(i).getConnected() == true) {
				return mAPTemp;
			}
		}
		return null;

	}
	public static boolean checkWiFiAPDataPassword(WifiAPData mWifiAPData) {

		// A null row gives false; a row that is remembered, connected or open gives true since no
		// password is needed; otherwise the password must be at least 8 characters, so abc1234 (7)
		// fails and abcd1234 passes.
		return mWifiAPData == null ? false : mWifiAPData.getRemember() || mWifiAPData.getConnected() || mWifiAPData.getSecurity() == false ? true : mWifiAPData
				.getPassword() == null ? false : mWifiAPData.getPassword().length() < 8 ? false : true;
	}
	
	
	/**
	 * Quotes are stripped from each scanned SSID but not from ssid, so the argument must be bare;
	 * a null scan list gives false.
	 */
	public static boolean isFoundDevice(Context mContext, String ssid) {
		WiFiConnectManage mWiFiConnectManage = new WiFiConnectManage(mContext);
		List<ScanResult> deviceList = mWiFiConnectManage.getWiFiScanListDevice(true);

		if (deviceList != null) {
			String tempSSID;
			for (ScanResult mScanResult : deviceList) {
				tempSSID = mScanResult.SSID;
				tempSSID = tempSSID.replace("\"", "");
				if (tempSSID.equals(ssid)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Strips quotes from both sides before comparing, and wraps the first match in a new
	 * WifiAPData; null when there is no list or no match.
	 */
	public static WifiAPData findDevice(Context mContext, String ssid) {
		WiFiConnectManage mWiFiConnectManage = new WiFiConnectManage(mContext);
		List<ScanResult> deviceList = mWiFiConnectManage.getWiFiScanListDevice(true);
		String tempSSID, wantedSSID = ssid.replace("\"", "");
		if (deviceList != null) {
			for (ScanResult mScanResult : deviceList) {
				tempSSID = mScanResult.SSID;
				tempSSID = tempSSID.replace("\"", "");
				if (tempSSID.equals(wantedSSID)) {
					return new WifiAPData(mContext, mScanResult);
				}
			}
			return null;
		}
		return null;
	}
}
