/*
 * Contract for a node that connects to a given WifiAPData and returns a boolean result.
 */
package com.dm.NetWork.WiFi.Interface;

import com.dm.NetWork.WiFi.VO.WifiAPData;

public interface IDeviceNode {
	boolean connectTo(WifiAPData wifiAPData);
}
