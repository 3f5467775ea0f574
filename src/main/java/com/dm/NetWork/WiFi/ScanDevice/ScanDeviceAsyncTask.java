/*
 * Scans repeatedly for WiFi devices in the background, first turning WiFi on when needed, and
 * hands each non-empty result list to IScanDeviceAsyncTask. Only empty scans count toward
 * maxScanCount, so while results keep coming the loop goes on every 4 seconds until destory clears
 * isRun; ten empty scans also end it. onDestory is called when the loop ends. When WiFi cannot be
 * opened, the task returns ERROR_NOTOPENWIFI without calling onDestory.
 */
package com.dm.NetWork.WiFi.ScanDevice;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;

import java.util.List;

public class ScanDeviceAsyncTask extends AsyncTask<Object, Integer, Object> {

	Context context;
	WiFiConnectManage mWiFiConnectManage;
	private int delayTime = 500;
	private int maxScanCount = 10;

    private Dialog mProgressDialog;
	private volatile boolean isRun;
	private boolean isFilter;

	private Thread delayShowThread;
	private int scanCount;

	public ScanDeviceAsyncTask(Context context,IScanDeviceAsyncTask mIScanDeviceAsyncTask,boolean isFilter){
		this.context = context;
		this.mWiFiConnectManage = new WiFiConnectManage(context);
		this.mIScanDeviceAsyncTask = mIScanDeviceAsyncTask;
		this.isFilter = isFilter;
	}

	@Override
	protected Object doInBackground(Object... args) {
		isRun = true;
		scanCount = 0;
		// 是否打开wifi
		if (!NetWorkUtils.isWiFiOpen(context)) {
			// 打开
			if (!mWiFiConnectManage.openWiFi()) {
				return ConnectErrorType.ERROR_NOTOPENWIFI;
			}
			try {
				// 延迟500毫秒
				Thread.sleep(delayTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		while (scanCount<maxScanCount) {
			if(!isRun){
				break;
			}
			List<ScanResult> deviceList = mWiFiConnectManage.getWiFiScanListDevice(isFilter);
			// A non-empty list leaves scanCount unchanged. A null or empty list counts as a miss
			// and reports the running miss count, for example 3 after the third.
			if (deviceList != null && deviceList.size() > 0) {
				if(mIScanDeviceAsyncTask!=null){
					mIScanDeviceAsyncTask.onResult(deviceList);
				}
				try {
					// 延迟4s
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				scanCount++;
				if(mIScanDeviceAsyncTask!=null){
					mIScanDeviceAsyncTask.onError(scanCount);
				}
			}
		}
		if(mIScanDeviceAsyncTask!=null){
			mIScanDeviceAsyncTask.onDestory();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		try {
			// A first value above zero shows mProgressDialog; anything else, including no values,
			// dismisses it. Exceptions are printed and dropped.
			if (values.length > 0&&values[0]>0) {
				if(!mProgressDialog.isShowing()){
					mProgressDialog.show();
				}
			} else {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onProgressUpdate(values);
	}

	/**
	 * This takes effect at the next loop check, which can be as far away as the end of a 4-second
	 * sleep.
	 */
	public void destory(){
		this.isRun = false;
	}

	IScanDeviceAsyncTask mIScanDeviceAsyncTask;

	public interface IScanDeviceAsyncTask{
		public void onResult(List<ScanResult> mList);

		public void onError(int scanCount);
		
		public void onDestory();
	}
}
