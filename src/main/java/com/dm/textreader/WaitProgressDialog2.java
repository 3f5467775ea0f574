package com.dm.textreader;

import android.app.Dialog;
import android.content.Context;

import com.example.textreader.R;

/**
 * A small "please wait" dialog with a turning circle, shown while the page list is loaded.
 */
public class WaitProgressDialog2 extends Dialog {

	public WaitProgressDialog2(Context context) {
		super(context, R.style.dm_lib_reader_Dialog);
		setContentView(R.layout.dm_lib_reader_progress_dialog2);
		// The back key does not close it; the caller must dismiss it.
		setCancelable(false);
	}
}
