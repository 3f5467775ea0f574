/*
 * Non-cancellable dialog with a progress bar, a percentage label and a message, inflated from
 * dialog_progress.
 */
package com.ixtavex.hiprint.ui.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtavex.hiprint.R;

public class ProgressDialog extends UDiskBaseDialog {

	public ProgressDialog(Context context) {
		super(context);
		super.initView(1, R.layout.dialog_progress);
		this.setCancelable(false);
	}
	
	/**
	 * Moves the bar and writes the same number as a percent label, so 42 shows as "42%"; the value
	 * is not range-checked here.
	 */
	public void setProgress(int progress) {
		ProgressBar progressBar = (ProgressBar) this.getCustomView()
				.findViewById(R.id.dialog_progress);
		progressBar.setProgress(progress);
		TextView progressTextView = (TextView) this.findViewById(R.id.dialog_progress_num);
		progressTextView.setText(progress + "%");
	}
	public void setMessage(CharSequence text) {
		TextView textView = (TextView) this.getCustomView().findViewById(
				R.id.dialog_msg);
		textView.setText(text);
	}

}
