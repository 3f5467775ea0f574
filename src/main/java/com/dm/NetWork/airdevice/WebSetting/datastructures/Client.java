/*
 * Serializable holder with a single string field, enable, which starts null.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.io.Serializable;

public class Client implements Serializable {
	public String enable = null;
}
