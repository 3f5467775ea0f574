package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ixtavex.hiprint.R;

public class NoUDiskView extends RelativeLayout {
	private Context mContext;
	
	public NoUDiskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	public NoUDiskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public NoUDiskView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	
	private void initView(){
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the layout's contents straight onto this RelativeLayout.
		// The returned view is this view itself, so it is not kept.
		inflate.inflate(R.layout.no_udisk_view, this);
	}
}
