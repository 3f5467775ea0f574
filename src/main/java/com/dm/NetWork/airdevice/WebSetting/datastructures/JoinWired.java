/*
 * Serializable holder for wired connection settings, with string fields that mostly start as ON,
 * NONE or 0 rather than null. It also has int bit constants for the three connection kinds and a
 * copy constructor that duplicates another instance field by field.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class JoinWired implements Serializable {
	public String user = null;
	public String password = null;
	public String WiredMode = "NONE"; // /// 连接模式，PPPOE/DHCP/STATIC_IP
	public String ip = null;
	public String mask = null;
	public String gateway = null;
	public String dns1 = null;
	public String dns2 = null;
	/**
	 * Starts as the text 0, so no connection kind is marked until something assigns it.
	 */
	public String JoinWired_flag = "0";
	public String JoinWired_enable = "ON";
	public String PPPOE_enable = "ON";
	public String DHCP_enable = "ON";
	public String StaticIP_enable = "ON";
	
	/**
	 * The three values are distinct single bits, so they can be OR-ed together; PPPoE plus DHCP
	 * gives 0x1 | 0x4 = 0x5.
	 */
	public static final int JoinWired_flag_PPPoE = 0x1;
	public static final int JoinWired_flag_StaticIP = 0x2;
	public static final int JoinWired_flag_DHCP = 0x4;
	
	/**
	 * Copies each of the thirteen fields from the argument, which must be non-null or this throws
	 * NullPointerException. The fields are Strings, which cannot be changed in place, so later
	 * assignments on either object do not affect the other.
	 */
	public JoinWired(JoinWired joinWired) {
		this.user = joinWired.user;
		this.password = joinWired.password;
		this.WiredMode = joinWired.WiredMode;
		this.ip = joinWired.ip;
		this.mask = joinWired.mask;
		this.gateway = joinWired.gateway;
		this.dns1 = joinWired.dns1;
		this.dns2 = joinWired.dns2;
		this.JoinWired_flag = joinWired.JoinWired_flag;
		this.JoinWired_enable = joinWired.JoinWired_enable;
		this.PPPOE_enable = joinWired.PPPOE_enable;
		this.DHCP_enable = joinWired.DHCP_enable;
		this.StaticIP_enable = joinWired.StaticIP_enable;
	}
	
	/**
	 * Leaves every field at its declared default, for example WiredMode NONE and the enable flags
	 * ON.
	 */
	public JoinWired() {
		
	}
}
