/*
 * Holder for a reply, with status, text and delay as strings that all start null.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class Return {
	/**
	 *  <Return>
	 *   <status>ok</status>
	 *   <text></text>
	 *   <delay>0</delay>
	 *  </Return>
	 */
	public String status = null;
	public String delay = null;
	public String text = null;
}
