/*
 * Fetches named parameters from the device's web settings in an AsyncTask and hands the outcome
 * and the filled WebParameterManage to OnGetCompleteListener. When a Dialog is given, a helper
 * thread shows it only if the work is still running after one second. onPostExecute stops that
 * thread and dismisses the dialog through publishProgress.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.WiFi.Service.Connect.DeviceMatch;

public class GetWebSettingTask extends AsyncTask<String, Integer, Boolean> {

	private OnGetCompleteListener mOnGetCompleteListener;
	private Dialog mProgressDialog;
	private WebParameterManage mWebParameterManage = new WebParameterManage(UDiskHost.URL);
	private Context mContext;
	private int delayTime = 1000;
	private Thread delayShowThread;

	public GetWebSettingTask(Context context,
			OnGetCompleteListener mOnGetCompleteListener,
			Dialog mProgressDialog) {
		this.mContext = context;
		this.mOnGetCompleteListener = mOnGetCompleteListener;
		this.mProgressDialog = mProgressDialog;

		if (hasProgressBar()) {
			// Started in the constructor, so the one-second delay counts from construction, not
			// from execute().
			delayShowThread = new Thread() {
				@Override
				public void run() {
					try {
						sleep(delayTime);
						if (!GetWebSettingTask.this.mProgressDialog.isShowing())
							publishProgress(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					super.run();
				}
			};
			delayShowThread.start();
		}
	}

	private boolean hasProgressBar() {
		return (mProgressDialog != null);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (hasProgressBar()) {
			try {
				// A positive first value shows the dialog; 0 or no value dismisses it.
				if (progress.length > 0 && progress[0] > 0) {
					if (!mProgressDialog.isShowing())
						mProgressDialog.show();
				} else {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean ret = false;

		if (params != null) {
			// Nothing is fetched when the phone is not on the device, and the result stays false.
			if (DeviceMatch.connectedDevice(mContext)) {
				// ret is overwritten for each name, so the task reports only the last parameter's
				// outcome: for APList then RemoteAP, a failed APList with a working RemoteAP
				// yields true.
				for (int i = 0; i < params.length; i++) {
					if ("APList".equals(params[i]))
						ret = mWebParameterManage.getParameterFromWeb(
								params[i], 20);
					else if ("Xunlei".equals(params[i]))
						ret = mWebParameterManage.getXunleiParameterFromWeb(params[i]);
					else
						ret = mWebParameterManage.getParameterFromWeb(params[i]);
				}
			}
		}
		return ret;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (hasProgressBar()) {
			try {
				// Stops a pending delayed show, so the dialog cannot appear after the work is
				// done.
				delayShowThread.interrupt();
			} catch (Exception e) {
			}

			if (mProgressDialog.isShowing()) {
				publishProgress(0);
			}
		}

		if (mOnGetCompleteListener != null) {
			mOnGetCompleteListener.getComplete(this, result, mWebParameterManage);
		}

		super.onPostExecute(result);
	}

	public interface OnGetCompleteListener {
		public void getComplete(GetWebSettingTask task, boolean success,
				WebParameterManage mWebParameterManage);
	}
}
