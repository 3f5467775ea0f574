/*
 * Message-only dialog on UDiskBaseDialog that uses dialog_message as its custom view, cannot be
 * cancelled with back, and lets callers set the text of its dialog_msg view.
 */
package com.ixtavex.hiprint.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.ixtavex.hiprint.R;

public class MessageDialog extends UDiskBaseDialog {

	/**
	 * type is passed unchanged to initView as the button style; the form without it uses
	 * STYLE_TWO_BUTTON.
	 */
	public MessageDialog(Context context,int type) {
		super(context);
		super.initView(type,R.layout.dialog_message);
		this.setCancelable(false);
	}
	
	public MessageDialog(Context context) {
		super(context);
		super.initView(STYLE_TWO_BUTTON, R.layout.dialog_message);
		this.setCancelable(false);
	}
	
	public void setTitle(CharSequence text){}
	public void setMessage(CharSequence text){
		TextView textView = (TextView) this.getCustomView().findViewById(
				R.id.dialog_msg);
		textView.setText(text);
	}

}
