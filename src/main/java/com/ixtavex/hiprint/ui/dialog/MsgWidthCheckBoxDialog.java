/*
 * Non-cancellable dialog showing a message with a checkbox, inflated from
 * dialog_msg_width_checkbox. Each accessor looks its view up again in the custom view instead of
 * caching it, so all of them work only after a constructor has run initView.
 */
package com.ixtavex.hiprint.ui.dialog;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtavex.hiprint.R;

public class MsgWidthCheckBoxDialog extends UDiskBaseDialog {

	public MsgWidthCheckBoxDialog(Context context) {
		super(context);
		super.initView(STYLE_TWO_BUTTON, R.layout.dialog_msg_width_checkbox);
		this.setCancelable(false);
	}
	
	public MsgWidthCheckBoxDialog(Context context, int type) {
		super(context);
		super.initView(type, R.layout.dialog_msg_width_checkbox);
		this.setCancelable(false);
	}

	public void setMessage(CharSequence text) {
		TextView textView = (TextView) this.getCustomView().findViewById(
				R.id.dialog_msg);
		textView.setText(text);
	}
	
	/**
	 * Reads the checkbox state at the moment of the call, so it reflects the user's last tap.
	 */
	public boolean getChecked(){
		CheckBox checkBox = (CheckBox) this.getCustomView().findViewById(R.id.dialog_check);
		return checkBox.isChecked();
	}
	
	public void setChecked(boolean flag){
		CheckBox checkBox = (CheckBox) this.getCustomView().findViewById(R.id.dialog_check);
		checkBox.setChecked(flag);
	}
	
	public void setCheckText(CharSequence txt){
		CheckBox checkBox = (CheckBox) this.getCustomView().findViewById(R.id.dialog_check);
		checkBox.setText(txt);
	}
}
