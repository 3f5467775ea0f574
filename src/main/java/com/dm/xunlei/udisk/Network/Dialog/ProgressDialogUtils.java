/*
 * Creates a WaitProgressDialog with the dm_lib_wifi_Dialog style, the same style the custom
 * dialogs in AlertDmDialogDefault use.
 */
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.Dialog;
import android.content.Context;

import com.dm.xunlei.udisk.wificonnect.R;

/**
 * 显示进度条的对话框
 *
 */
public class ProgressDialogUtils {

	/**
	 * 创建操作等待提示框
	 *
	 * @param mContext
	 * @return
	 */
	public static Dialog getProgressDialog(Context mContext) {
		return new WaitProgressDialog(mContext,
				R.style.dm_lib_wifi_Dialog);

	}

}
