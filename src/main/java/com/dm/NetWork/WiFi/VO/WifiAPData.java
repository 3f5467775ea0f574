/*
 * Holds one access point's display data: SSID, remembered flag, security flag and type, signal
 * level, connection flag, an optional password and the ScanResult it came from. Two constructors
 * take the values directly, and one of them also keeps a ScanResult. The Context constructor
 * derives every field from a ScanResult through AccessPointUtil, WifiManager and WiFiUtils.
 * Accessors read and overwrite the fields freely.
 */
package com.dm.NetWork.WiFi.VO;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.dm.NetWork.WiFi.Utils.AccessPointUtil;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;

public class WifiAPData {

	private String ssid;
	private boolean remember;
	private boolean security;
	private int level;
	private boolean connected;
	private int securitytype;
	/**
	 * Not set by any constructor; stays null until setPassword is called.
	 */
	private String password;
	private ScanResult scanResult;

	public WifiAPData(String SSID, boolean Remember, boolean Security,
			int Level, boolean Connected, int type) {
		this.ssid = SSID;
		this.remember = Remember;
		this.security = Security;
		this.level = Level;
		this.connected = Connected;
		this.securitytype = type;
		this.scanResult = null;
	}

	public WifiAPData(String SSID, boolean Remember, boolean Security,
			int Level, boolean Connected, int type, ScanResult result) {
		this(SSID, Remember, Security, Level, Connected, type);
		this.scanResult = result;
	}

	/**
	 * Starts from neutral defaults and then overwrites each field through the setters; result must
	 * be non-null, since its SSID and level are read directly.
	 */
	public WifiAPData(Context mContext, ScanResult result) {
		this.ssid = result.SSID;
		this.remember = false;
		this.security = false;
		this.level = 0;
		this.connected = false;
		this.securitytype = 0;
		this.scanResult = result;

		setSSID(result.SSID);
		int securityType = AccessPointUtil.getSecurity(result);
		setSecuritytype(securityType);
		// Any security type other than SECURITY_NONE counts as secured.
		if (securityType == AccessPointUtil.SECURITY_NONE)
			setSecurity(false);
		else
			setSecurity(true);
		// Buckets the raw RSSI into 4 levels, 0 to 3; a stronger signal gives a higher level.
		int level = WifiManager.calculateSignalLevel(result.level, 4);
		setLevel(level);
		boolean mRemember = WiFiUtils.getCompareResultAndConfig(
				mContext, result);
		setRemember(mRemember);
		// Connected is true only when the scanned SSID equals, case-sensitively, what
		// WiFiUtils.getSSID returns for this context.
		setConnected(result.SSID.equals(WiFiUtils.getSSID(mContext)));
	}

	public void setSSID(String mSSID) {
		ssid = mSSID;
	}

	public String getSSID() {
		return ssid;
	}

	public void setConnected(boolean mConnected) {
		connected = mConnected;
	}

	public boolean getConnected() {
		return connected;
	}

	public void setRemember(boolean mRemember) {
		remember = mRemember;
	}

	public boolean getRemember() {
		return remember;
	}

	public void setSecurity(boolean mSecurity) {
		security = mSecurity;
	}

	public boolean getSecurity() {
		return security;
	}

	public void setLevel(int mLevel) {
		level = mLevel;
	}

	public int getLevel() {
		return level;
	}

	public void setSecuritytype(int mSecuritytype) {
		securitytype = mSecuritytype;
	}

	public int getSecuritytype() {
		return securitytype;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	public void setScanResult(ScanResult scanResult) {
		this.scanResult = scanResult;
	}

	@Override
	public String toString() {
		return "WifiAPData [ssid=" + ssid + ", remember=" + remember
				+ ", security=" + security + ", level=" + level
				+ ", connected=" + connected + ", securitytype=" + securitytype
				+ ", password=" + password + ", scanResult=" + scanResult + "]";
	}
}
