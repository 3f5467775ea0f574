/*
 * Runs a settings write off the UI thread. The arguments given to execute() are sent as one batch
 * through WebParameterManage.setParameterToWeb(Object[]), and the boolean outcome goes to the
 * listener on the UI thread, together with the manager and the caller's request code.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.content.Context;
import android.os.AsyncTask;

import com.dm.NetWork.UDiskHost;

public class SetWebSettingTask extends AsyncTask<Object, Integer, Boolean> {
	public interface OnSetCompleteListener{ 
		public void setComplete(SetWebSettingTask mSetWebSettingTask,boolean result,WebParameterManage mWebParameterManage,int requestCode);
	}
	
	private OnSetCompleteListener mOnSetCompleteListener;
	private Context mContext;
	private WebParameterManage mWebParameterManage;
	private int mRequestCode;
	
	public SetWebSettingTask(Context context, 
			OnSetCompleteListener mOnCompleteListener,
			int requestCode ) {
		// The device base URL is read once, when the task is built.
		mWebParameterManage = new WebParameterManage(UDiskHost.URL);
		mContext = context;
		mOnSetCompleteListener = mOnCompleteListener;
		this.mRequestCode = requestCode;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		boolean ret = false;
		if(params != null){
			ret = mWebParameterManage.setParameterToWeb(params);
		}
		return ret;
	}
	
	@Override
	protected void onPostExecute(final Boolean result) {
		if (mOnSetCompleteListener != null) {
			// The manager is passed along so the listener can read the parsed reply, such as its
			// Return.
			mOnSetCompleteListener.setComplete(this, result, mWebParameterManage, mRequestCode);
		}

		super.onPostExecute(result);
	}
	
	
}
