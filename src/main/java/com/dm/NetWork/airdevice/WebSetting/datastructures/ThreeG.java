/*
 * Serializable holder for 3G connection settings, with every field a string that starts null.
 * Status strings are defined as constants for comparison, and a copy constructor duplicates
 * another instance.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class ThreeG implements Serializable {
	/**
	 *
	 * <3G>
	 * <status>0</status>
	 * <apnmode>auto</apnmode>
	 * <dialnumber>*99#</dialnumber>
	 * <apn></apn>
	 * <username></username>
	 * <password></password>
	 * </3G>
	 */

	public static final String STATUS_DISCONNECTED = "0";
	public static final String STATUS_CONNECTING = "1";
	public static final String STATUS_CONNECTED = "2";

	public String enable = null;
	public String status = null;
	public String dialnumber = null;
	public String apnmode = null;
	public String apn = null;
	public String username = null;
	public String password = null;
	public String operator = null;
	public String type = null;

	/**
	 * Leaves every field null.
	 */
	public ThreeG() {

	}

	/**
	 * Copies all nine fields from the argument, which must be non-null. Because Strings cannot be
	 * changed in place, the copy stays independent of the source.
	 */
	public ThreeG(ThreeG threeG) {
		this.enable = threeG.enable;
		this.status = threeG.status;
		this.dialnumber = threeG.dialnumber;
		this.apnmode = threeG.apnmode;
		this.apn = threeG.apn;
		this.username = threeG.username;
		this.password = threeG.password;
		this.operator = threeG.operator;
		this.type = threeG.type;
	}
}
