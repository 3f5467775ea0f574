/*
 * Holder for two firmware version strings, fw1 and fw2, which both start null.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class Version2 {
	/**
	 * <Version2>
	 * <fw1>1.0.3</fw1>
	 * <fw2>1.0.3</fw2>
	 * </Version2>
	 */
	public String fw1 = null;
	public String fw2 = null;
}
