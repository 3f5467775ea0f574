/*
 * Connection-state values; ERROR_AUTHENTICATING is its only constant.
 */
package com.dm.NetWork.WiFi.Service.Connect;

public enum WifiConnectState {
	ERROR_AUTHENTICATING
}
