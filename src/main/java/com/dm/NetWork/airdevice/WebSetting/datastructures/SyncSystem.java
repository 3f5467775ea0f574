package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * cleancache starts empty rather than null.
 */
public class SyncSystem {
	/**
	 * <?xml version='1.0' encoding='UTF-8'?>
	 * <SyncSystem>
	 * <cleancache>0</cleancache>
	 * </SyncSystem>
	 */
	public String cleancache = "";
}
