/*
 * Holder for two firmware version strings, fw1 and fw2, which both start null.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class Version {

	public String fw1 = null;
	public String fw2 = null;

}
