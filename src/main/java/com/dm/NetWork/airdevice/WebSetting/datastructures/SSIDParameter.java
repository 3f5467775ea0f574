/*
 * Serializable holder for the device's own SSID settings, with each value kept as a string that
 * starts null. The XML sample lists the elements these fields mirror.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class SSIDParameter implements Serializable {
	/**
	 * <SSIDParameter>
	 *  <result>ok</result>
	 *
	 *  <name>dlink-DMA-1337</name>
	 *  <encrypt>none</encrypt>
	 *  <channel>6</channel>
	 *  <password></password>
	 *  <encrypt_len></encrypt_len>
	 *  <mac></mac>
	 *  <reserved>0xad</reserved>
	 * </SSIDParameter>
	 */

	public String name = null;
	public String encrypt = null;
	public String channel = null;
	public String password = null;
	public String mac = null;
	public String reserved = null;
	public String encrypt_len = null;
	/**
	 * Has no element in the sample XML above; like the other fields, it starts null.
	 */
	public String format = null;
	
}
