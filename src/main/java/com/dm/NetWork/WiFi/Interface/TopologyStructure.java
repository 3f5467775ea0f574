package com.dm.NetWork.WiFi.Interface;

/**
 * Topology structure Types
 * */
public enum TopologyStructure {
	Direct, //直连
	Indirect, //间接连接
	Star, //星状拓扑结构
	Unknow, //未知
}
