/*
 * Connects to one WiFi access point in the background, first turning WiFi on when it is off, and
 * reports the outcome through ConnectToAPAsyncTaskListener. onPreExecute shows the optional
 * dialog, and doInBackground makes the attempts and hides the dialog again on each of its exit
 * paths. destory stops further attempts by clearing isRun. The task returns
 * ConnectErrorType.ERROR_NOTOPENWIFI when WiFi cannot be opened, and a Boolean otherwise.
 */
package com.dm.NetWork.WiFi.ScanDevice;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Service.Connect.WifiConnectState;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.android.utils.MLog;

public class ConnectToAPAsyncTask extends AsyncTask<WifiAPData, Boolean, Object> {

	Context context;
	WiFiConnectManage mWiFiConnectManage;
	private int delayTime = 500;
	private int maxAttempts = 1;

    private Dialog mProgressDialog;
	/**
	 * destory writes this from another thread and the loop reads it before each attempt, hence
	 * volatile.
	 */
	private volatile boolean isRun;

	private Thread delayShowThread;
	private int attemptCount;

	public ConnectToAPAsyncTask(Context context,ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener){
		this(context, mConnectToAPAsyncTaskListener,null);
	}
	public ConnectToAPAsyncTask(Context context,ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener,Dialog dialog){
		this.context = context;
		this.mWiFiConnectManage = new WiFiConnectManage(context);
		this.mConnectToAPAsyncTaskListener = mConnectToAPAsyncTaskListener;
		this.dialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		onProgressUpdate(true);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Boolean... values) {
		boolean isShow = values[0];
        if (isShow) {
        	showDialog();
		}else{
			dismissDialog();
		}
		super.onProgressUpdate(values);
	}	

	
	private void showDialog(){
		// Both dialog helpers accept a null dialog, and they skip show or dismiss when the dialog
		// is already in that state.
		if (getDialog() != null && !getDialog().isShowing()) {
			getDialog().show();
		}
	}
	
	private void dismissDialog(){
		if (getDialog() != null && getDialog().isShowing()) {
			getDialog().dismiss();
		}
	}
	@Override
	protected Object doInBackground(WifiAPData... args) {
		MLog.d(this, "ConnectToAPAsyncTask ");
		WifiAPData mWifiAPData = null;
		WifiConnectState mWifiConnectState = null; 
		// With no argument, mWifiAPData stays null and is passed to connectToAP as is.
		if(args!=null && args.length>0){
			mWifiAPData = args[0];
		}
		
		isRun = true;
		attemptCount = 0;
		// 是否打开wifi
		if (!NetWorkUtils.isWiFiOpen(context)) {
			// 打开
			if (!mWiFiConnectManage.openWiFi()) {
				onProgressUpdate(false);
				// This returns before any listener callback, so the listener is not told about
				// this case.
				return ConnectErrorType.ERROR_NOTOPENWIFI;
			}
			try {
				// 延迟500毫秒
				Thread.sleep(delayTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean ret = false;
		// With maxAttempts at 1, one failed attempt ends the loop, with or without a listener.
		while (attemptCount<maxAttempts) {
			if(!isRun){
				break;
			}
                // 连接AP
				try {
					ret = mWiFiConnectManage.connectToAP(mWifiAPData);
				} catch (RuntimeException e) {
					// Only an exception whose message equals the name ERROR_AUTHENTICATING is
					// recorded; any other RuntimeException leaves the state null and ret
					// unchanged.
					if(e.getMessage()!=null){
						if(WifiConnectState.ERROR_AUTHENTICATING.name().equals(e.getMessage())){
							mWifiConnectState = WifiConnectState.ERROR_AUTHENTICATING;
						}
					}
				}

                if (ret) {
					if (mConnectToAPAsyncTaskListener != null) {
						// The three-argument onResult comes first; when it returns false, the
						// two-argument form is called as well.
						if(!mConnectToAPAsyncTaskListener.onResult(true, mWifiAPData,mWifiConnectState)){
							mConnectToAPAsyncTaskListener.onResult(true, mWifiAPData);
						}
					}
					onProgressUpdate(false);
                	return ret;
				}else{
					// 取消已连接的
					ret = mWiFiConnectManage.forgetAp(mWifiAPData);
					attemptCount++;
					if (mConnectToAPAsyncTaskListener != null) {
						// onError gets the 1-based attempt count, so it is 1 on the first failure.
						mConnectToAPAsyncTaskListener.onError(attemptCount);
					}
				}
			
		}
		if (mConnectToAPAsyncTaskListener != null) {
			if(!mConnectToAPAsyncTaskListener.onResult(false, mWifiAPData,mWifiConnectState)){
				mConnectToAPAsyncTaskListener.onResult(false, mWifiAPData);
			}
		}
		onProgressUpdate(false);
		return ret;
	}

	ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener;

	public interface ConnectToAPAsyncTaskListener{
        /** 结果 */
		boolean onResult(boolean isScuess,WifiAPData mWifiAPData, WifiConnectState connectState);

		public void onError(int attemptCount);
		
		void onResult(boolean isScuess,WifiAPData mWifiAPData);
	}
	
	/**
	 * This only stops attempts that have not begun; a connectToAP call already running is not
	 * interrupted.
	 */
	public void destory(){
		this.isRun = false;
	}
	private Dialog dialog;

	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
