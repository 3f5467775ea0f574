package com.ixtavex.hiprint.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtavex.hiprint.R;

/**
 * Base of the app's dialogs: a frame with a title, the subclass's custom view and one (style 1)
 * or two (style 2) buttons below it. A button click runs its listener, if any, and then dismisses
 * the dialog, so a button without a listener just closes it.
 */
public class UDiskBaseDialog extends Dialog {
	/** Style 2: left and right button; any other style (the callers use 1): left button only. */
	public static final int STYLE_TWO_BUTTON = 2;

	private View mCustomView;
	private TextView mTitleView;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	private DialogInterface.OnClickListener mLeftListener;
	private DialogInterface.OnClickListener mRightListener;

	public UDiskBaseDialog(Context context) {
		super(context);
		// Must come before setContentView in initView; the frame draws its own title line instead
		// of the window's.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Sets the frame as content view and inflates layoutResId into it, so the custom view's
	 * children can be looked up before show(). Style 1 shows only the left button, style 2 both.
	 */
	public void initView(int style, int layoutResId) {
		setContentView(R.layout.udisk_base_dialog);
		ViewGroup container = (ViewGroup) findViewById(R.id.udisk_dialog_content);
		// The container is passed for its layout params but not attached; attaching would return
		// the container instead of the custom view.
		mCustomView = LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
		container.addView(mCustomView);

		mTitleView = (TextView) findViewById(R.id.udisk_dialog_title);
		mLeftBtn = (TextView) findViewById(R.id.udisk_dialog_left_btn);
		mRightBtn = (TextView) findViewById(R.id.udisk_dialog_right_btn);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftListener != null) {
					// The left button reports BUTTON_POSITIVE and the right one BUTTON_NEGATIVE.
					mLeftListener.onClick(UDiskBaseDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				// Dismissed after the listener, so the listener can still read the dialog's views.
				dismiss();
			}
		});
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightListener != null) {
					mRightListener.onClick(UDiskBaseDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				dismiss();
			}
		});
		if (style == STYLE_TWO_BUTTON) {
			mRightBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.udisk_dialog_btn_divider).setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.GONE);
			findViewById(R.id.udisk_dialog_btn_divider).setVisibility(View.GONE);
		}
	}

	public View getCustomView() {
		return mCustomView;
	}

	/**
	 * Shows the title line; Dialog.setTitle(int) comes here too.
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Before initView there is no title view, and the title is dropped.
		if (mTitleView != null) {
			mTitleView.setText(title);
			mTitleView.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftBtn(String text, DialogInterface.OnClickListener listener) {
		// Needs initView first: mLeftBtn is null until then.
		mLeftBtn.setText(text);
		mLeftListener = listener;
	}

	public void setRightBtn(String text, DialogInterface.OnClickListener listener) {
		mRightBtn.setText(text);
		mRightListener = listener;
	}
}
