/*
 * Holder for a work mode code and a reserved value, both strings that start null; SysInfo defines
 * the codes 0, 1 and 2.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class WorkMode {
	/**
	 * <WorkMode>
	 * <workMode>0</workMode>
	 * <reserved>0xad</reserved>
	 * </WorkMode>
	 */

	public String workMode = null;
	public String reserved = null;
}
