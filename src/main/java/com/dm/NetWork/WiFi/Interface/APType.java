package com.dm.NetWork.WiFi.Interface;

/**
 * Access point type
 * */
public enum APType {
	LocalAllAP,
	// 本地AP设备
	LocalDeviceAP,
	// 远程AP设备
	DeviceRemoteAP,
	
}
