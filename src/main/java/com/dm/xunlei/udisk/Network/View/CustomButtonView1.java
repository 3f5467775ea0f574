/*
 * Builds a settings row with a title, a summary, and either an on/off image button or an
 * image-and-text area, chosen by setToToogle or setToTextandImage. The row keeps its own toggle
 * flag. That flag changes only through setToogleState, or through refreshToogleState, which reads
 * whether WiFi is on. Each of these calls also swaps the button between its open and closed
 * drawables. A click on the button does not flip the flag; it hands the current value to the
 * registered listener, which is expected to act and then update the row.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.wificonnect.R;

/**
 * 自定义的带Toogle按钮控件
 * 
 */
public class CustomButtonView1 extends LinearLayout {
	
	private TextView mTitle;
	private TextView mSummary;
	private ImageButton ib_toogle;
	private LinearLayout ll_image_tv;
	private ImageView ivImage;
	private Context mContext;
	
	// 开关默认是关
	private boolean toogle_on = false;
	
	public interface onToogleClickListener{
		public void onClick(boolean toogleState);
	}
	
	/**
	 * Must be set before the toggle button can be clicked, as the click handler calls it without a
	 * null check.
	 */
	private onToogleClickListener toogleListener;
	
	public CustomButtonView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}

	public CustomButtonView1(Context context) {
		super(context);
		this.mContext = context;
		initView(context);
	}
	
	public void setOnToogleClickListener(onToogleClickListener tListener){
		this.toogleListener = tListener;
	}
	
	public boolean isToogle_on() {
		return toogle_on;
	}

	private void initView(Context context) {
		View mView = ViewUtils.getLayoutFromRes(context, R.layout.dm_lib_wifi_common_item_text_lr_image_r);
		mTitle = (TextView) mView.findViewById(R.id.tvTitle);
		mSummary = (TextView) mView.findViewById(R.id.tvSummary);
		ib_toogle = (ImageButton) mView.findViewById(R.id.ib_toogle);
		ib_toogle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches pass the unchanged flag, so the listener gets the state from
				// before the click, e.g. false while the switch shows closed.
				if(!toogle_on){
					toogleListener.onClick(toogle_on);
				}else{
					toogleListener.onClick(toogle_on);
				}				
			}
		});
		ll_image_tv = (LinearLayout) mView.findViewById(R.id.ll_image_tv);
		ivImage = (ImageView) mView.findViewById(R.id.ivImage);
		
		
		
		// The inflated layout fills this LinearLayout, which serves only as a container for it.
		addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 根据WiFi状态刷新按钮的toogle状态
	 */
	public void refreshToogleState(){
		// The flag mirrors the device WiFi state at the moment of the call, not the last value set
		// through setToogleState.
		boolean isToogleOn = NetWorkUtils.isWiFiOpen(mContext);
		Log.d("ra", "==========" + isToogleOn);
		if(!isToogleOn){
			toogle_on = false;
			ib_toogle.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_togglebutton_close));
		}else{
			toogle_on = true;
			ib_toogle.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_togglebutton_open));
		}
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setSummary(String summary) {
		mSummary.setText(summary);
	}
	
	public void setToToogle(){
		ib_toogle.setVisibility(View.VISIBLE);
		ll_image_tv.setVisibility(View.GONE);
	}
	
	public void setToTextandImage(){
		ib_toogle.setVisibility(View.GONE);
		ll_image_tv.setVisibility(View.VISIBLE);
	}

    public void setToogleState(boolean b) {
		if(!b){
			toogle_on = false;
			ib_toogle.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_togglebutton_close));
		}else{
			toogle_on = true;
			ib_toogle.setBackgroundDrawable(getResources().getDrawable(R.drawable.dm_lib_wifi_togglebutton_open));
		}
	}



}
