/*
 * Holder for a single capitalized Status string, which starts null.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class WirelessStatus {
	/**
	 * <WirelessStatus>
	 *  <Status>ON</Status>
	 * </WirelessStatus>
	 */
	public String Status = null;	// /// 无线连接开关状态，ON/OFF
}
