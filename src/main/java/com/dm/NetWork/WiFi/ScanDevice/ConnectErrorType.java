package com.dm.NetWork.WiFi.ScanDevice;

/**
 * Wifi device connect error type
 * */
public enum ConnectErrorType{
	/**
	 * Returned by the scan and connect tasks as their result object when WiFi is off and cannot be
	 * switched on.
	 */
	ERROR_CONNECT_TO_AP_FAILED,ERROR_NOTFOUND,ERROR_NOTOPENWIFI,ERROR_UNKNOW
}
