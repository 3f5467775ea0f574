/*
 * Scans for WiFi devices on its own thread and reports each non-empty list to IScanDeviceService,
 * showing a ProgressBar through the given Handler while it runs. The thread is built in the
 * constructor and started by execute, so execute works once per instance, because a Thread cannot
 * be started twice. The loop stops after maxScanCount empty scans, after one pass when scanOnce is
 * set, or when destory clears isRun. Once it exits, onDestory is called.
 */
package com.dm.NetWork.WiFi.ScanDevice;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;

import java.util.List;

public class ScanDeviceService {

	Context context;
	WiFiConnectManage mWiFiConnectManage;
	private int delayTime = 500;
	private int maxScanCount = 10;

	private volatile boolean isRun;
	private boolean isFilter;
	private boolean scanOnce;

	private int scanCount;
	private ProgressBar progressbar;
	private Handler handler;
	private Thread myThread;

	public ScanDeviceService(Context context, IScanDeviceService mIScanDeviceService, boolean isFilter, boolean scanOnce, Handler handler, ProgressBar progressbar) {
		this.context = context;
		this.mWiFiConnectManage = new WiFiConnectManage(context);
		this.mIScanDeviceService = mIScanDeviceService;
		this.isFilter = isFilter;
		this.scanOnce = scanOnce;
		this.progressbar = progressbar;
		this.handler = handler;
		myThread = new Thread(myRunnable);
	}

	public void execute(){
		if(myThread!=null){
			myThread.start();
		}
	}
	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			showProgressBar();
			isRun = true;
			scanCount = 0;
			// 是否打开wifi
			if (!NetWorkUtils.isWiFiOpen(context)) {
				// 打开
				if (!mWiFiConnectManage.openWiFi()) {
					if(mIScanDeviceService!=null){
						mIScanDeviceService.onDestory();
					}
				}
				try {
					// 延迟500毫秒
					Thread.sleep(delayTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			int scanNumber = 0;
			// 只扫描一次时，循环只执行一轮
			while (scanCount < maxScanCount && isRun && (!scanOnce || scanNumber <= 0)) {
				scanNumber++;
				List<ScanResult> deviceList = mWiFiConnectManage.getWiFiScanListDevice(isFilter);
				if (deviceList != null && deviceList.size() > 0) {
					// If destory runs during a scan, the run returns here without onResult,
					// onDestory or hiding the bar.
					if (!isRun) {
						return;
					}
					if (mIScanDeviceService != null) {
						mIScanDeviceService.onResult(deviceList);
					}
					if(scanOnce){
						break;
					}
					try {
						// 延迟4s
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					scanCount++;
					if (mIScanDeviceService != null) {
						// When onError returns false, onResult also receives the empty or null
						// list.
						if (!mIScanDeviceService.onError(scanCount)) {
							mIScanDeviceService.onResult(deviceList);
						}
					}
				}
			}
			if(mIScanDeviceService!=null){
				mIScanDeviceService.onDestory();
			}
			// If destory ran, it has already hidden the bar, so the bar is hidden here only when
			// the run ends on its own.
			if (isRun) {
				hideProgressBar();
			}
			isRun = false;
		}
	};

	private void showProgressBar() {
		// Visibility is read on the scanning thread but changed only through handler, which must
		// be non-null whenever a bar is given.
		if (progressbar != null && progressbar.getVisibility() != View.VISIBLE) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressbar.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void hideProgressBar() {
		if (progressbar != null && progressbar.getVisibility() == View.VISIBLE) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressbar.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	public void destory() {
		if (isRun) {
			hideProgressBar();
		}
		this.isRun = false;
		try {
			// interrupt is called only once the thread has finished, so a running scan is not cut
			// short and stops at its next isRun check.
			if (!myThread.isAlive()) {
				myThread.interrupt();
			}
		} catch (Exception e) {
		}
	}

	IScanDeviceService mIScanDeviceService;

	public interface IScanDeviceService {
		void onResult(List<ScanResult> mList);

		boolean onError(int scanCount);

		void onDestory();
	}
}
