/*
 * Polls the device's web settings on a worker thread for its access point list and current remote
 * AP, and reports each round through IScanApListService. A successful poll is cleaned and ordered
 * with APListUtil and handed to onResult. Polling then repeats every 15 seconds until destory(),
 * or stops after the first result when scanOnce is set; the first failed poll reports onError and
 * ends the loop. A ProgressBar, if given, is shown and hidden by posting to the supplied Handler.
 */
package com.dm.NetWork.airdevice.ScanApList;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.util.APListUtil;

import java.util.List;

public class ScanApListService {

	Context context;
	IScanApListService mIScanApListService;

	private boolean isFilter;
	/**
	 * Volatile because destory() clears it from another thread while the worker loop reads it.
	 */
	private volatile boolean isRun;
	private boolean scanOnce;

	private int scanCount;
	private int delayTime = 500;
	/**
	 * With a limit of 1, the first failed poll ends the loop; successful polls never raise
	 * scanCount.
	 */
	private int maxScanCount = 1;
	private Thread myThread;
	private WebParameterManage mWebParameterManage = new WebParameterManage(UDiskHost.URL);
	private Handler handler;
	private ProgressBar progressbar;

	public ScanApListService(Context context,
			IScanApListService mIScanApListService, boolean isFilter,
			boolean scanOnce, Handler handler, ProgressBar progressbar) {
		this.context = context;
		this.mIScanApListService = mIScanApListService;
		this.isFilter = isFilter;
		this.scanOnce = scanOnce;
		this.progressbar = progressbar;
		this.handler = handler;
		myThread = new Thread(myRunnable);
	}

	/**
	 * Call at most once: starting the same Thread a second time throws
	 * IllegalThreadStateException.
	 */
	public void execute() {
		if (myThread != null)
			myThread.start();
	}

	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			showProgressBar();
			isRun = true;
			scanCount = 0;
			int pollCount = 0;
			List<AP> mAPList = null;
			RemoteAP mRemoteAP = null;
			boolean ret = false;

			while (scanCount < maxScanCount && isRun) {
				if (scanOnce) {
					if (pollCount > 0)
						break;
				}

				pollCount++;

				ret = mWebParameterManage.getParameterFromWeb("APList", 20);
				// Short-circuits: RemoteAP is only fetched when the APList request succeeded.
				ret = ret
						&& mWebParameterManage
								.getParameterFromWeb("RemoteAP");
				if (ret) {
					mAPList = mWebParameterManage.getAPList();
					mRemoteAP = mWebParameterManage.getRemoteAP();

					if (mAPList != null && mRemoteAP != null) {
						mAPList = APListUtil.checkAPListData(mAPList);
						mAPList = APListUtil
								.getSequenceAPList(mAPList, mRemoteAP);
						// If destory() ran during the fetch, returns without calling onResult or
						// onDestory.
						if (isRun) {
							if (mIScanApListService != null) {
								mIScanApListService.onResult(mAPList,
										mRemoteAP);
							}

							if (scanOnce) {
								if (pollCount > 0)
									break;
							}
						} else
							return;
						try {
							Thread.sleep(15 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						continue;
					}
				}

				if (mIScanApListService != null) {
					mIScanApListService.onError(++scanCount);
				}
			}

			if (mIScanApListService != null) {
				mIScanApListService.onDestory();
			}

			// destory() hides the bar itself, so this only hides it on a normal end.
			if (isRun)
				hideProgressBar();

			isRun = false;

		}
	};

	private void showProgressBar() {
		if (progressbar != null && progressbar.getVisibility() != View.VISIBLE) {
			// Visibility changes are posted to the handler because run() executes on the worker
			// thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressbar.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void hideProgressBar() {
		if (progressbar != null
				&& progressbar.getVisibility() == View.VISIBLE) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressbar.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	public interface IScanApListService {
		public void onResult(List<AP> mAPList, RemoteAP mRemoteAP);

		public void onDestory();

		public void onError(int count);
	}

	/**
	 * abort() releases a blocked fetch and interrupt() cuts short the 15-second sleep; the loop
	 * then sees isRun false and stops.
	 */
	public void destory() {
		if (mWebParameterManage != null) {
			mWebParameterManage.abort();
		}

		if (isRun)
			hideProgressBar();

		isRun = false;

		try {
			if (myThread.isAlive())
				myThread.interrupt();
		} catch (Exception e) {
		}

	}
}
