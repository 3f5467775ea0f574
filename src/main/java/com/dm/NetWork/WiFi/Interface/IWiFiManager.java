package com.dm.NetWork.WiFi.Interface;

import com.dm.NetWork.WiFi.VO.WiFiState;

/**
 * WiFi Manager
 * */
public interface IWiFiManager{
	/** 获取wifi可用状态 */
	 WiFiState getWiFiState();
}
