/*
 * A title bar with an icon and one text action that steps through edit and selection states. The
 * action's label follows mState, and each tap advances the state by mMode and reports an ACTION_
 * code to the attached OnClickListener. In MODE_SEL_ALL taps go normal, select all, select none,
 * select all and so on; any other mode goes normal then cancel and stays in cancel. reset and
 * setMode return to the edit label, and icon taps go to OnIconClickListener.
 */
package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavex.hiprint.R;

public class FileActionView extends RelativeLayout {
	/**
	 * Any mode value other than MODE_SEL_ALL gets the edit-then-cancel cycle.
	 */
	public static final int MODE_SEL_ALL = 0;
	public static final int MODE_NO_SEL_ALL = 1;
	public static final int ACTION_EDIT = 0;
	public static final int ACTION_SEL_ALL = 1;
	public static final int ACTION_SEL_NONE = 2;

	/**
	 * Each state's label names what the next tap will report.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_SEL_ALL = 1;
	private static final int STATE_SEL_NONE = 2;
	private static final int STATE_CANCEL = 3;
	int mMode = MODE_SEL_ALL;
	private Context mContext;
	private OnClickListener mListener;
	private int mState = STATE_NORMAL;
	private OnIconClickListener mIconClickListener;
	public interface OnClickListener {
		public void OnClick(int type);
	}
	public interface OnIconClickListener{
		public void onClick();
	}
	public void attachClickListener(OnClickListener listener) {
		mListener = listener;
	}

	public void reset() {
		setState(STATE_NORMAL);
	}

	public void setMode(int mode) {
		editAction.setText(R.string.edit_file);
		mMode = mode;
		setState(STATE_NORMAL);
	}

	public void setTitle(String str) {
		TextView titleText = (TextView) findViewById(R.id.titlebar_title);
		titleText.setText(str);
	}
	public void setIcon(int resId) {
		ImageView iconView = (ImageView) findViewById(R.id.titlebar_left);
		iconView.setBackgroundResource(resId);
	}
	public void showEditBtn(boolean show){
		if(show){
			editAction.setVisibility(View.VISIBLE);
		}else{
			editAction.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The button is looked up on every call. updateState refreshes it only when it is being shown.
	 */
	public void showPlayModeBtn(boolean show){
		PlayerModeBtn modeBtn = (PlayerModeBtn) findViewById(R.id.action_music_player);
		if(show){
			modeBtn.setVisibility(View.VISIBLE);
			modeBtn.updateState();
		}else{
			modeBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Assigned in initView, which every constructor calls, so it is set before any public method
	 * runs.
	 */
	TextView editAction;
	public FileActionView(Context context) {
		super(context);
		mContext = context;
		initView();

	}

	public FileActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

	}

	public FileActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setOnIconClickListener(OnIconClickListener listener){
		mIconClickListener = listener;
	}
	
	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_NORMAL:
			editAction.setText(R.string.edit_file);
			break;
		case STATE_SEL_ALL:
			editAction.setText(R.string.select_all);
			break;
		case STATE_SEL_NONE:
			editAction.setText(R.string.cancel_select_all);
			break;
		case STATE_CANCEL:
			editAction.setText(R.string.edit_cancel);
			break;
		}
	}

	private int getState() {
		return mState;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.file_action_view, this);
		editAction = (TextView) rootView.findViewById(R.id.action_edit);
		ImageView iconView = (ImageView) rootView.findViewById(R.id.titlebar_left);
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.action_edit) {
					// Stays -1 when the current state has no step in this mode, and then no
					// callback fires.
					int type = -1;
					if (mMode == MODE_SEL_ALL) {
						switch (getState()) {
						case STATE_NORMAL:
							setState(STATE_SEL_ALL);
							// The first tap reports ACTION_EDIT and switches the label to select
							// all. The next tap reports ACTION_SEL_ALL and offers select none.
							type = ACTION_EDIT;
							break;
						case STATE_SEL_ALL:
							setState(STATE_SEL_NONE);
							type = ACTION_SEL_ALL;
							break;
						case STATE_SEL_NONE:
							setState(STATE_SEL_ALL);
							type = ACTION_SEL_NONE;
							break;
						}
					} else {
						switch (getState()) {
						case STATE_NORMAL:
							setState(STATE_CANCEL);
							type = ACTION_EDIT;
							break;
						// The state stays CANCEL, so each further tap reports ACTION_SEL_NONE
						// until reset or setMode restores the edit label.
						case STATE_CANCEL:
							type = ACTION_SEL_NONE;
							break;
						}
					}
					if (type != -1) {
						if (mListener != null) {
							mListener.OnClick(type);
						}

					}

				}else if (id == R.id.titlebar_left) {
					if(mIconClickListener!=null){
						mIconClickListener.onClick();
					}
				}
			}
		};

		editAction.setOnClickListener(listener);
		iconView.setOnClickListener(listener);

	}
}
