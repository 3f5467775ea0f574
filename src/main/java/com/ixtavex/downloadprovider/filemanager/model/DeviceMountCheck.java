/*
 * Queries storage over the web parameter interface when the mount mode is Wi-Fi, classifies the
 * answer as ToPC, NotToPC or TimeOut and stores it in mCurState. The storage count kept between
 * calls lets the two refresh flags report whether storage vanished or its count changed since the
 * previous check.
 */
package com.ixtavex.downloadprovider.filemanager.model;

import android.content.Context;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.ixtavex.hiprint.UDiskConfig;

public class DeviceMountCheck {
	public enum ConnectState {
		ToPC, NotToPC, TimeOut,
	};

	Context mContext;
	public ConnectState mCurState, mOldState;
	public boolean toPCRefreshFlag;//存储设备全部移除时置为true
	public boolean toNotPCRefreshFlag;//存储设备数量变化时置为true
	
	/**
	 * Storage section count from the last successful check; reset to zero by ToPC and left
	 * untouched by TimeOut.
	 */
	private int mCurStorageCount;

	public DeviceMountCheck(Context context) {
		mContext = context;
		mCurState = ConnectState.TimeOut;
		mOldState = ConnectState.TimeOut;
		toPCRefreshFlag = false;
		toNotPCRefreshFlag = false;
		mCurStorageCount = 0;
	}

	/**
	 * 检查设备的存储是否挂载，不是简单的是否连接PC;<br>
	 * 找不到存储设备时认为是连接PC的状态; 读取失败或不是挂载模式时返回TimeOut
	 */
	public ConnectState Checking() {
		try {
			UDiskConfig mUDiskConfig = UDiskConfig.getInstance();
			int mountMode = mUDiskConfig.getMountMode();
			if (mountMode==UDiskConfig.MOUNT_WIFI) {
				WebParameterManage mWebParameterManage = new WebParameterManage(
						UDiskConfig.Host);
				boolean result = mWebParameterManage
						.getParameterFromWeb("Storage");
				if (result) {
					if (mWebParameterManage.getStorageSectionList() == null
							|| (mWebParameterManage.getStorageSectionList()
									.size() == 0)
							|| mWebParameterManage.getStorageSectionList()
									.get(0) == null) {
						// Set only when storage existed on the previous successful check, e.g. a
						// count of 2 followed by an empty list sets it, and a second empty result
						// clears it again.
						if(mCurStorageCount!=0){
							toPCRefreshFlag = true;
						}else{
							toPCRefreshFlag = false;
						}
						toNotPCRefreshFlag = false;
						mCurStorageCount = 0;
						mCurState = ConnectState.ToPC;
						return ConnectState.ToPC;
					} else {
						
						if(mCurStorageCount != (mWebParameterManage.getStorageSectionList().size())){
							toNotPCRefreshFlag = true;
						}else{
							toNotPCRefreshFlag = false;
						}
						
						toPCRefreshFlag = false;
						mCurStorageCount = (mWebParameterManage
								.getStorageSectionList().size());
						mCurState = ConnectState.NotToPC;
						return ConnectState.NotToPC;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception1 : " + e);
		}
		// Reached for a non-Wi-Fi mode, a failed fetch or any exception; flags and count keep
		// their earlier values.
		mCurState = ConnectState.TimeOut;
		return ConnectState.TimeOut;
	}
}
