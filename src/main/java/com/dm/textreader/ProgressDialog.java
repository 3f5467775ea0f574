package com.dm.textreader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.textreader.R;

/**
 * The reader's progress dialog: a message, and a cancel button that calls the given listener.
 * Flag 0 shows a horizontal bar with the percent (download), flag 1 a turning circle (reading the
 * file into pages).
 */
public class ProgressDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView progressText;

	public ProgressDialog(Context context, int theme,
			View.OnClickListener buttonListener, int flag, String message) {
		super(context, theme);
		// Any flag other than 0 gets the circle layout.
		setContentView(flag == 0 ? R.layout.dm_lib_reader_progress_dialog
				: R.layout.dm_lib_reader_progress_dialog_circle);
		// The back key does not close it; it stays until the caller dismisses it, for instance
		// from the button's listener.
		setCancelable(false);
		((TextView) findViewById(android.R.id.message)).setText(message);
		findViewById(android.R.id.button1).setOnClickListener(buttonListener);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_h);
		progressText = (TextView) findViewById(android.R.id.text1);
	}

	/** The percent, 0 to 100, on the horizontal bar. */
	public void setProgress(int percent) {
		// findViewById gives null when the layout has no such view; the setters then do nothing.
		if (progressBar != null) {
			progressBar.setProgress(percent);
		}
	}

	public void setProgressText(String text) {
		if (progressText != null) {
			progressText.setText(text);
		}
	}
}
