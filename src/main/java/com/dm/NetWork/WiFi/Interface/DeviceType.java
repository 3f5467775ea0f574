package com.dm.NetWork.WiFi.Interface;

/**
 * Node device Types
 * */
public enum DeviceType {
	Local, //本地设备
	Router, //路由器表示
	Device, //智能设备
	Internet,//互联网
}
