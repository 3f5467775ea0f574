package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Breadcrumb of the folder shown in the file browser: the root name, then one crumb per folder
 * below it. A tap on the root reports -1, a tap on a folder its index in the array given to
 * setFoder.
 */
public class FolderSelector extends HorizontalScrollView {
	/**
	 * -1 cannot clash with a folder index, which starts at 0.
	 */
	public static final int ROOT_ID = -1;

	public interface ItemOnClickListener {
		public void onClick(int id);
	}

	private Context mContext;
	private LinearLayout mCrumbLayout;
	private ItemOnClickListener mItemOnClickListener;

	public FolderSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public FolderSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FolderSelector(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		setHorizontalScrollBarEnabled(false);
		mCrumbLayout = new LinearLayout(mContext);
		mCrumbLayout.setOrientation(LinearLayout.HORIZONTAL);
		mCrumbLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(mCrumbLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * An overload of View.setOnClickListener: it takes taps on crumbs, not taps on the view
	 * itself.
	 */
	public void setOnClickListener(ItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	/**
	 * Rebuilds the crumbs; folders is null at the root. The view then scrolls to the last crumb.
	 */
	public void setFoder(String rootName, String[] folders) {
		// Old crumbs and their listeners go, so ids always match the latest array.
		mCrumbLayout.removeAllViews();
		addCrumb(rootName, ROOT_ID);
		if (folders != null) {
			for (int i = 0; i < folders.length; i++) {
				// A ">" comes before each folder, never before the root: root, a, b shows "root >
				// a > b", and a tap on "b" reports 1.
				addSeparator();
				addCrumb(folders[i], i);
			}
		}
		// Posted because the new crumbs are not laid out yet; scrolling now would use the old
		// width.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private void addCrumb(String name, final int id) {
		TextView crumb = createText(name);
		crumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at tap time, so a listener set after setFoder still gets the taps.
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onClick(id);
				}
			}
		});
		mCrumbLayout.addView(crumb);
	}

	private void addSeparator() {
		mCrumbLayout.addView(createText(">"));
	}

	private TextView createText(String text) {
		TextView tv = new TextView(mContext);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setSingleLine(true);
		tv.setText(text);
		return tv;
	}
}
