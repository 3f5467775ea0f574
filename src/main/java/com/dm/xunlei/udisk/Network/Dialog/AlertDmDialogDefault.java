/*
 * Static helpers that build and show the library's dialogs: custom prompts with one, two or three
 * buttons, plain and masked text input boxes, a single-choice list and two custom password
 * windows. Each method builds its view, routes button clicks to a listener from the caller and
 * returns the dialog already shown. The custom-layout prompts and password windows never dismiss
 * themselves, so the caller must close the returned Dialog. The password windows write shared
 * static fields that each call overwrites, so these fields only describe the newest window.
 */
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.dm.xunlei.udisk.wificonnect.R;

public class AlertDmDialogDefault {

	private static boolean isShowPassword = false;

	/**
	 * Password view of the last dialog built by prompt or a password window; every such call
	 * replaces it.
	 */
	private static EditTextButtonView etbv_dialog_password;
	private static InputMethodManager imm;
	/**
	 * Context of the last password window; the mContext parameters of prompt and input shadow this
	 * field.
	 */
	private static Context mContext;
	private static RelativeLayout rl_dialog_password;

	// 提示信息
	public static Dialog prompt(Context mContext, String title,
			String message, OnPromptListener mOnPromptListener,
			String[] buttonContent, int buttonNum) {
		// Forwards with a null view, so both overloads build the same dialog.
		return prompt(mContext, title, message, mOnPromptListener,
				buttonContent, buttonNum, null);
	}

	/**
	 * 提示消息框
	 * 
	 * @param mContext
	 *            Context对象
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param mOnPromptListener
	 *            错误提示框触发的事件消息
	 */
	public static Dialog prompt(Context mContext, String title,
			String message, OnPromptListener mOnPromptListener,
			String[] buttonContent, int buttonNum, View view) {
		// prompt reuses the password dialog layout: it hides the password field and shows one of
		// the three button rows, chosen by buttonNum.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog,
				null); // 获取自定义布局
		TextView tv_dialog = (TextView) layout.findViewById(R.id.tv_dialog);
		tv_dialog.setText(title);

		etbv_dialog_password = (EditTextButtonView) layout
				.findViewById(R.id.etbv_dialog_password);
		etbv_dialog_password.setVisibility(View.GONE);

		// Only 1, 2 and 3 are handled; any other value keeps the layout's default row visibility
		// and attaches no click listeners.
		if (buttonNum == 1) {
			LinearLayout ll_twobutton = (LinearLayout) layout
					.findViewById(R.id.ll_twobutton);
			ll_twobutton.setVisibility(View.GONE);
			LinearLayout ll_onebutton = (LinearLayout) layout
					.findViewById(R.id.ll_onebutton);
			ll_onebutton.setVisibility(View.VISIBLE);
			LinearLayout ll_threebutton = (LinearLayout) layout
					.findViewById(R.id.ll_threebutton);
			ll_threebutton.setVisibility(View.GONE);

			Button dialog_cancel_one = (Button) layout
					.findViewById(R.id.dialog_cancel_one);

			// Labels are applied only when buttonContent has at least buttonNum entries; otherwise
			// the buttons keep the layout text. Example: buttonNum 2 with {"No"} keeps both
			// default labels.
			if (buttonContent != null && buttonContent.length >= buttonNum) {
				dialog_cancel_one.setText(buttonContent[0]);

			}
			dialog_cancel_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The only button reports a negative choice and does not dismiss the dialog.
					mOnPromptListener.onPromptNegative();
				}
			});
		} else if (buttonNum == 2) {
			LinearLayout ll_twobutton = (LinearLayout) layout
					.findViewById(R.id.ll_twobutton);
			ll_twobutton.setVisibility(View.VISIBLE);
			LinearLayout ll_onebutton = (LinearLayout) layout
					.findViewById(R.id.ll_onebutton);
			ll_onebutton.setVisibility(View.GONE);
			Button dialog_cancel_two = (Button) layout
					.findViewById(R.id.dialog_cancel_two);
			LinearLayout ll_threebutton = (LinearLayout) layout
					.findViewById(R.id.ll_threebutton);
			ll_threebutton.setVisibility(View.GONE);
			Button dialog_ok_two = (Button) layout
					.findViewById(R.id.dialog_ok_two);

			if (buttonContent != null && buttonContent.length >= buttonNum) {
				// Index 0 labels cancel (negative) and index 1 labels OK (positive).
				dialog_cancel_two.setText(buttonContent[0]);
				dialog_ok_two.setText(buttonContent[1]);

			}
			dialog_cancel_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnPromptListener.onPromptNegative();
				}
			});
			dialog_ok_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnPromptListener.onPromptPositive();
				}
			});
		} else if (buttonNum == 3) {
			LinearLayout ll_twobutton = (LinearLayout) layout
					.findViewById(R.id.ll_twobutton);
			ll_twobutton.setVisibility(View.GONE);
			LinearLayout ll_onebutton = (LinearLayout) layout
					.findViewById(R.id.ll_onebutton);
			ll_onebutton.setVisibility(View.GONE);
			LinearLayout ll_threebutton = (LinearLayout) layout
					.findViewById(R.id.ll_threebutton);
			ll_threebutton.setVisibility(View.VISIBLE);

			Button dialog_cancel_three = (Button) layout
					.findViewById(R.id.dialog_cancel_three);

			Button dialog_forget_three = (Button) layout
					.findViewById(R.id.dialog_forget_three);

			Button dialog_ok_three = (Button) layout
					.findViewById(R.id.dialog_ok_three);

			// The order is cancel, forget, OK, so buttonContent[1] labels the middle button, which
			// calls onPromptMid.
			if (buttonContent != null && buttonContent.length >= buttonNum) {
				dialog_cancel_three.setText(buttonContent[0]);
				dialog_forget_three.setText(buttonContent[1]);
				dialog_ok_three.setText(buttonContent[2]);
			}
			dialog_cancel_three.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnPromptListener.onPromptNegative();
				}
			});

			dialog_ok_three.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnPromptListener.onPromptPositive();
				}
			});
			dialog_forget_three.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnPromptListener.onPromptMid();
				}
			});
		}

		// Shown before it is returned; callers get a visible dialog and must dismiss it
		// themselves, for example from the listener.
		Dialog mDialog = new Dialog(mContext, R.style.dm_lib_wifi_Dialog);
		mDialog.setContentView(layout);
		mDialog.show();

		return mDialog;
	}

	/**
	 * 输入消息框
	 * 
	 * @param mContext
	 *            Context对象
	 * @param title
	 *            标题
	 * @param content
	 *            输入框默认输入的字符串
	 * @param mOnInputListener
	 *            对输入的信息进行的事件处理
	 */
	public static AlertDialog input(Context mContext, String title,
			String content, OnInputListener mOnInputListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle(R.string.dm_lib_wifi_dialog_title_input);
		}

		// The EditText is made in code and prefilled with content; its text is read only when the
		// positive button is pressed.
		final EditText mEditText = new EditText(mContext);
		mEditText.setText(content);
		builder.setView(mEditText);

		// AlertDialog closes itself after a button listener runs, so the listeners here need not
		// dismiss it.
		builder.setPositiveButton(R.string.dm_lib_wifi_dialog_button_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOnInputListener.onInputPositive(dialog, mEditText
								.getText().toString());
					}
				});

		builder.setNegativeButton(R.string.dm_lib_wifi_dialog_button_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOnInputListener.onInputNegative(dialog);
					}
				});

		AlertDialog mAlertDialog = builder.create();

		mAlertDialog.show();

		return mAlertDialog;
	}

	/**
	 * 输入消息框
	 * 
	 * @param mContext
	 *            Context对象
	 * @param title
	 *            标题
	 * @param content
	 *            输入框默认输入的字符串
	 * @param isPassword
	 *            是否是密码输入框，true以“*”号显示
	 * @param mOnInputListener
	 *            对输入的信息进行的事件处理
	 */
	public static AlertDialog input(Context mContext, String title,
			String content, boolean isPassword, OnInputListener mOnInputListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle(R.string.dm_lib_wifi_dialog_title_input);
		}
		final EditText mEditText = new EditText(mContext);
		mEditText.setText(content);
		// Masks the characters only on screen; onInputPositive still receives the plain input.
		if (isPassword) {
			mEditText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		builder.setView(mEditText);

		builder.setPositiveButton(R.string.dm_lib_wifi_dialog_button_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOnInputListener.onInputPositive(dialog, mEditText
								.getText().toString());
					}
				});

		builder.setNegativeButton(R.string.dm_lib_wifi_dialog_button_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOnInputListener.onInputNegative(dialog);
					}
				});

		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();

		return mAlertDialog;
	}

	/**
	 * 单项选择对话框
	 * 
	 * @param mContext
	 *            Context上下文对象
	 * @param title
	 *            标题
	 * @param items
	 *            可选项的标签数组
	 * @param index
	 *            默认选中项索引
	 * @param mOnItemOnClickListener
	 *            列表项的点击事件
	 */
	public static AlertDialog singleChoiceItems(Context mContext, String title,
			String[] items, int index, DialogInterface.OnClickListener mOnItemOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle(R.string.dm_lib_wifi_dialog_title_pleasepick);
		}

		// index marks the preselected item (-1 selects none). An item click calls the listener
		// with its position as which, and the dialog stays open unless that listener dismisses it.
		builder.setSingleChoiceItems(items, index, mOnItemOnClickListener);

		// Even with a null listener, the cancel button closes the dialog.
		builder.setNegativeButton(R.string.dm_lib_wifi_dialog_button_cancel, null);

		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();

		return mAlertDialog;
	}

	/**
	 * 弹出密码对话框
	 * 
	 * @param mcontext
	 *            Context对象
	 * @param title
	 *            标题
	 * @param mOnInputListener
	 *            确定和取消按钮的点击事件
	 * @return
	 */
	public static Dialog popPasswordWindow(Context mcontext, String title,
			OnInputListener mOnInputListener, View view) {
		// The static state is set first, so a second window opened before this one closes replaces
		// imm, mContext and etbv_dialog_password.
		imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.d("passwordDiaog", "popPasswordWindos");
		mContext = mcontext;
		LayoutInflater inflater = LayoutInflater.from(mcontext);
		View layout = inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog,
				null); // 获取自定义布局
		// Makes the two-button row visible, which provides the OK and cancel buttons wired below.
		initDialogView(layout);

		etbv_dialog_password = (EditTextButtonView) layout
				.findViewById(R.id.etbv_dialog_password);

		etbv_dialog_password.setStyle(EditTextButtonView.OptionalPasswordStyle);
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext)
				.setView(layout); // 设置
		TextView tv_dialog = (TextView) layout.findViewById(R.id.tv_dialog);
		tv_dialog.setText(title);

		Button button_ok = (Button) layout.findViewById(R.id.dialog_ok_two);
		Button button_cancel = (Button) layout
				.findViewById(R.id.dialog_cancel_two);
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read from this window's own layout rather than from the static
				// field, so each window reports its own input even after a later call has replaced
				// etbv_dialog_password. The dialog argument is null, so the listener must dismiss
				// the returned Dialog itself.
				mOnInputListener
						.onInputPositive(
								null,
								((EditTextButtonView) layout.findViewById(R.id.etbv_dialog_password))
										.getContentText());
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnInputListener.onInputNegative(null);

			}
		});
		// An anonymous Dialog subclass whose onCreate only calls super, so it behaves as a plain
		// Dialog with the library style.
		Dialog mPasswordDialog = new Dialog(mcontext, R.style.dm_lib_wifi_Dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
			}
		};

		mPasswordDialog.setContentView(layout);
		mPasswordDialog.show();
		// Puts focus on the inner EditText once the window is shown; the keyboard is not opened
		// here.
		etbv_dialog_password.getEditTextView().requestFocus();

		return mPasswordDialog;
	}

	/**
	 * 弹出密码对话框，使用第二种布局
	 * 
	 * @param mcontext
	 *            Context对象
	 * @param title
	 *            标题
	 * @param mOnInputListener
	 *            确定和取消按钮的点击事件
	 * @return
	 */
	public static Dialog popPasswordWindow2(Context mcontext, String title,
			OnInputListener mOnInputListener, View view) {
		// Same flow as popPasswordWindow, but using the second password layout.
		imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.d("passwordDiaog", "popPasswordWindos");
		mContext = mcontext;
		LayoutInflater inflater = LayoutInflater.from(mcontext);
		// The second layout must define the same ids as the first (tv_dialog,
		// etbv_dialog_password, the three button rows and the two-button OK and cancel).
		// findViewById returns null for a missing id, and the calls that follow would throw.
		View layout = inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog2,
				null); // 获取自定义布局
		initDialogView(layout);

		etbv_dialog_password = (EditTextButtonView) layout
				.findViewById(R.id.etbv_dialog_password);

		etbv_dialog_password.setStyle(EditTextButtonView.OptionalPasswordStyle);
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext)
				.setView(layout); // 设置
		TextView tv_dialog = (TextView) layout.findViewById(R.id.tv_dialog);
		tv_dialog.setText(title);

		Button button_ok = (Button) layout.findViewById(R.id.dialog_ok_two);
		Button button_cancel = (Button) layout
				.findViewById(R.id.dialog_cancel_two);
		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As in popPasswordWindow, the input is read from this window's own layout, and
				// the listener gets a null dialog.
				mOnInputListener
						.onInputPositive(
								null,
								((EditTextButtonView) layout.findViewById(R.id.etbv_dialog_password))
										.getContentText());
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnInputListener.onInputNegative(null);

			}
		});
		Dialog mPasswordDialog = new Dialog(mcontext, R.style.dm_lib_wifi_Dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
			}
		};

		mPasswordDialog.setContentView(layout);
		mPasswordDialog.show();
		etbv_dialog_password.getEditTextView().requestFocus();

		return mPasswordDialog;
	}

	/**
	 * Shared by both password windows: leaves only the two-button row visible. The layout must
	 * contain all three rows, or a lookup returns null and setVisibility throws.
	 */
	private static void initDialogView(View layout) {

		LinearLayout ll_twobutton = (LinearLayout) layout
				.findViewById(R.id.ll_twobutton);

		ll_twobutton.setVisibility(View.VISIBLE);

		LinearLayout one_button = (LinearLayout) layout
				.findViewById(R.id.ll_onebutton);
		one_button.setVisibility(View.GONE);
		Button button = (Button) layout.findViewById(R.id.dialog_cancel_two);
		LinearLayout three_button = (LinearLayout) layout
				.findViewById(R.id.ll_threebutton);
		three_button.setVisibility(View.GONE);
	}
	
	/****************************************************
	 ************** 接口定义区域***********************
	 ****************************************************
	 */

	/** 输入框的响应事件 */
	public interface OnInputListener {
		/** 点击确认时触发的事件 */
		void onInputPositive(DialogInterface dialog, String inputTxt);

		/** 点击取消时触发的事件 */
		void onInputNegative(DialogInterface dialog);
	}

	/** 提示对话框触发的事件 */
	public interface OnPromptListener {

		/** 点击确认按钮时触发的事件 */
		void onPromptPositive();

		/** 点击取消按钮时触发的事件 */
		void onPromptNegative();

		/** 第三个按钮点击时触发的事件 */
		void onPromptMid();

	}
}
