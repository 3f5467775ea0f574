/*
 * Watches whether the device is connected to a PC by polling DeviceMountCheck about every ten
 * seconds on a background thread. When the state changes between NotToPC and ToPC, or a refresh
 * flag is set, the thread posts WEB_MOUNT_REFRESH to a Handler created in onCreate, and that
 * Handler shows a toast and broadcasts ACTION_MOUNT with mount_val 0 for connecting to a PC and 1
 * for leaving. Each start command replaces the polling thread, onDestroy ends it, and the static
 * stopChecking call ends the loop for every instance.
 */
package com.ixtavex.hiprint;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.ixtavex.downloadprovider.filemanager.model.DeviceMountCheck;

public class MountCheckService extends Service {

	public static final String ACTION_MOUNT = "com.ixtavex.adlite.mountAction";
	/**
	 * Message id for the handler; arg1 is copied into the broadcast's mount_val extra.
	 */
	public static final int WEB_MOUNT_REFRESH = 0x1000;

	private DeviceMountCheck mDeviceMountCheck;
	/**
	 * Cleared the first time a leave event raised only by toNotPCRefreshFlag is suppressed, so
	 * that event causes no broadcast.
	 */
	private boolean isFirstRun = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		mDeviceMountCheck = new DeviceMountCheck(getBaseContext());
		// Both states start as NotToPC so that the first check counts only a switch to ToPC as a
		// change.
		mDeviceMountCheck.mOldState = DeviceMountCheck.ConnectState.NotToPC;
		mDeviceMountCheck.mCurState = DeviceMountCheck.ConnectState.NotToPC;
		mDeviceMountCheck.toNotPCRefreshFlag = false;
		mDeviceMountCheck.toPCRefreshFlag = false;

		// A Handler made with no explicit Looper binds to the thread running onCreate, so the
		// toast and broadcast run there while doMountCheck runs on the polling thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WEB_MOUNT_REFRESH:
					Intent mountIntent = new Intent(ACTION_MOUNT);
					mountIntent.putExtra("mount_val", msg.arg1);
					System.out.println("mountcheck send:" + msg.arg1);
					Toast.makeText(MountCheckService.this,  R.string.fileexplore_disk_alarm,
							Toast.LENGTH_SHORT).show();
					sendBroadcast(mountIntent);
					break;
				}
			}
		};
	}

	/**
	 * Static and shared by all instances. After stopChecking ends a loop, startChecking does not
	 * restart it; only the next onStartCommand creates a new polling thread.
	 */
	private static boolean sCheckingEnabled = true;

	/**
	 * The polling thread now running. A thread that is no longer this one ends after its current
	 * sleep.
	 */
	private volatile Thread mPollThread;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command starts a polling thread that takes over from the one before.
		mPollThread = new Thread() {
			public void run() {
				int count = 0;
				// count rises once per 100 ms sleep, so a check runs after 100 sleeps, about 10 s,
				// including the first check after start.
				while (sCheckingEnabled && mPollThread == this) {
					if (count >= 100) {
						count = 0;
						doMountCheck();
					}

					try {
						// sleep is static and acts on the current thread; an interrupted sleep
						// does not advance count.
						this.sleep(100);
						count++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		mPollThread.start();
		// Returns the base Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// the polling thread ends after its current sleep
		mPollThread = null;
		super.onDestroy();
	}

	private Handler mHandler;

	protected void doMountCheck() {
		// Only the returned value is compared with TimeOut; the transition tests below read the
		// mOldState and mCurState fields.
		DeviceMountCheck.ConnectState curState = mDeviceMountCheck.Checking();
		if (curState == DeviceMountCheck.ConnectState.TimeOut) {
			return;
		}

		// && binds tighter than ||, so toPCRefreshFlag alone sends mount_val 0 even without a
		// NotToPC to ToPC change.
		if (mDeviceMountCheck.mOldState == DeviceMountCheck.ConnectState.NotToPC
				&& mDeviceMountCheck.mCurState == DeviceMountCheck.ConnectState.ToPC
				|| mDeviceMountCheck.toPCRefreshFlag) {
			Message message = new Message();
			message.what = WEB_MOUNT_REFRESH;
			message.arg1 = 0;
			mHandler.sendMessage(message);
			System.out.println("mountcheck 上盘");
		}

		if (mDeviceMountCheck.mOldState == DeviceMountCheck.ConnectState.ToPC
				&& mDeviceMountCheck.mCurState == DeviceMountCheck.ConnectState.NotToPC
				|| mDeviceMountCheck.toNotPCRefreshFlag) {

			// Skips only the first leave event that comes from the refresh flag while isFirstRun
			// is set; a real ToPC to NotToPC change without the flag is always sent.
			if (!isFirstRun || !mDeviceMountCheck.toNotPCRefreshFlag) {
				Message message = new Message();
				message.what = WEB_MOUNT_REFRESH;
				message.arg1 = 1;
				mHandler.sendMessage(message);
				System.out.println("mountcheck 下盘 or 插拔盘");
			} else {
				isFirstRun = false;
			}

		}

		// Skipped on TimeOut because of the early return, so a change seen before the timeout is
		// still compared at the next check that does not time out.
		mDeviceMountCheck.mOldState = mDeviceMountCheck.mCurState;

	}

	public static void startChecking() {
		sCheckingEnabled = true;
	}

	public static void stopChecking() {
		sCheckingEnabled = false;
	}

}
