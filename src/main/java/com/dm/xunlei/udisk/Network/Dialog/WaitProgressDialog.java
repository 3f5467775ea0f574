package com.dm.xunlei.udisk.Network.Dialog;

import android.app.Dialog;
import android.content.Context;

import com.dm.xunlei.udisk.wificonnect.R;

/**
 * The wait dialog shown while a device request or a connect runs: a spinner on the dialog
 * background. The caller shows and dismisses it.
 */
public class WaitProgressDialog extends Dialog {

	public WaitProgressDialog(Context context) {
		this(context, R.style.dm_lib_wifi_Dialog);
	}

	public WaitProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dm_lib_wifi_progress_dialog);
		// Back and touches outside do not close it, so the wait ends only when the caller
		// dismisses it.
		setCancelable(false);
	}
}
