/*
 * A bound and started Service that queues file jobs from start intents onto one worker thread and
 * registers a single progress listener with FileOperationHelper in onCreate. The listener writes
 * into the current TaskInfo, limits how often progress is reported to the handler and the
 * notification, counts finished files, and makes the worker wait on a semaphore when a same-name
 * file needs a decision from the UI. Clients bind, call setHandler before starting a job, and may
 * call cancelCurOperation. Each job ends with one finish message for its operation, and
 * notifications show progress and finished counts under one shared id.
 */
package com.ixtavex.hiprint;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.ui.MainTabsPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Runs one copy, move or delete of an XLFile list on a background thread and reports each step to
 * the Handler given by setHandler. State is kept for only one task at a time, so tasks run one
 * after another in the order they were started.
 */
public class FileOperationService extends Service {

	private static final String TAG = FileOperationService.class.getSimpleName();

	public static final int OP_SUCCEEDED = 0; 
	public static final int OP_FAILED = 1;
	public static final int OP_CANCELED = 2;
	public static final int OP_SKIPPED = 3;
	
	private static final int NOTIFY_ID_FILE_FINISHED = 1;
	/**
	 * Both the progress notice and the finished notice post under this id, so at most one of them
	 * shows at a time.
	 */
	private static final int NOTIFY_ID_PROGRESS = Util.generateNotificationId();
	
	/**
	 * Ids come from HandlerUtil when the class loads; handlers must compare msg.what against these
	 * fields, not against fixed numbers.
	 */
	public static final int MSG_DELETE_FINISHED = HandlerUtil.generateId();
	public static final int MSG_COPY_FINISHED = HandlerUtil.generateId();
	public static final int MSG_MOVE_FINISHED = HandlerUtil.generateId();
	public static final int MSG_PROGRESS_CHANGED = HandlerUtil.generateId();
	public static final int MSG_FILE_FINISHED = HandlerUtil.generateId();
	public static final int MSG_SAME_FILE = HandlerUtil.generateId();
	public static final int MSG_ERROR = HandlerUtil.generateId();
	
	public static final int FILE_OP_COPY = 0;
	public static final int FILE_OP_MOVE = 1;
	public static final int FILE_OP_DELETE = 2;
	
	public static final String EXTRA_OP = "FileOperationService.extra_op";
	public static final String EXTRA_STORAGE = "FileOperationService.extra_storage";
	public static final String EXTRA_LIST = "FileOperationService.extra_list";
	public static final String EXTRA_BUNDLE = "FileOperationService.extra_bundle";	

	/**
	 * Must be set before any job runs, because every reporting path sends through it without a
	 * null check.
	 */
	private Handler mHandler;
	/**
	 * Set from the client side by cancelCurOperation, read by the worker, and reset to false at
	 * the end of each copy, move or delete.
	 */
	private boolean mStopped = false;
	
	public class OperationBinder extends Binder {
		public FileOperationService getService() {
			return FileOperationService.this;
		}
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * Only raises the flag. onProgressChanged returns it to FileOperationHelper, and
	 * doFileOperation reads it to report OP_CANCELED instead of OP_FAILED.
	 */
	public void cancelCurOperation() {
		mStopped = true;
	}
	
    private final IBinder mBinder = new OperationBinder();
	/**
	 * A single worker thread runs queued jobs one at a time in the order they were submitted.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private TaskInfo mCurrentTaskInfo;
	/**
	 * Last percentage reported to the handler; onFinished resets it to 0 so the next job compares
	 * against 0.
	 */
	private double mPreProgress = 0;
	
	/**
	 * Holds the running job: its files, its operation, the last reported percentage and how many
	 * files are done.
	 */
	private final class TaskInfo {
		List<XLFile> list;
		int op;
		double progress = 0;
		int finished = 0;
	}
	
	/**
	 * Sent as the object of MSG_SAME_FILE. The handler side must set ret and then release semp,
	 * because the worker waits on semp until then.
	 */
	public class SameNameInfo {
		public String name;
		public int tag;
		public Semaphore semp;
		public int ret;
	}
	 
	private FileOperationHelper.IProgressListener mListener = new FileOperationHelper.IProgressListener() {

		@Override
		public boolean onProgressChanged(double progressValue) {
			
			// Reports only after progress has risen by more than 1 point, or by more than 0.3 once
			// above 99. Example: from 50, a value of 50.8 is dropped and 51.2 is sent; from 99.2,
			// a value of 99.6 is sent.
			if (progressValue > 99) {
				if (((progressValue - mPreProgress) > 0.3)) {
					mCurrentTaskInfo.progress = progressValue;
					mPreProgress = progressValue;
					mHandler.obtainMessage(MSG_PROGRESS_CHANGED, 0, 0, progressValue)
							.sendToTarget();
					showProgressNotify(mCurrentTaskInfo);
				}
			} else {
				if (((progressValue - mPreProgress) > 1)) {
					mCurrentTaskInfo.progress = progressValue;
					mPreProgress = progressValue;
					mHandler.obtainMessage(MSG_PROGRESS_CHANGED, 0, 0, progressValue)
							.sendToTarget();
					showProgressNotify(mCurrentTaskInfo);
				}
			}
			// The return value passes the cancel flag back to FileOperationHelper on every
			// progress callback, even when nothing is reported.
			return mStopped;
		}

		@Override
		public void onFinished(int err) {
			Log.d(TAG, "file transfer ok! err = " + err);
			mPreProgress = 0;
			if (err != 0) {
				// A nonzero err is boxed into the message object; a zero err sends nothing here.
				mHandler.obtainMessage(MSG_ERROR, 0, 0, err).sendToTarget();
			}
		}

		@Override
		public void onFileFinished(XLFile file) {
			// This count becomes arg2 of a successful finish message and the number in the
			// finished notice.
			mCurrentTaskInfo.finished++;
		}
		
		@Override
		public int onSameFile(String udiskname, int tag) {
			// Returned unchanged if the thread is interrupted before the handler answers.
			int ret = 1;
			// With one permit, the first acquire takes it at once, so the later acquire can only
			// pass after the handler side releases.
			Semaphore semp = new Semaphore(1);
			try {    
				semp.acquire();
				SameNameInfo info = new SameNameInfo();
				info.name = udiskname;
				info.tag = tag;
				info.semp = semp;
				Message msg = mHandler.obtainMessage(MSG_SAME_FILE, 0, 0, info);
			   	if (msg != null) {
			   		msg.sendToTarget();
			   	} else {
			   		Log.e(TAG, "obtainMessage failed!");
			   	}
				// blocks until the handler side releases the semaphore with the user's choice
				semp.acquire();    
				System.out.println("exist ret:" + info.ret);
				// Read only after the semaphore is reacquired; a release followed by an acquire
				// makes the handler's write to ret visible to this thread.
				ret = info.ret;

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return ret;
		}
	};
    
	@Override
	public void onCreate() {
		super.onCreate();
		// The listener is registered through a static setter, so it applies to every operation
		// FileOperationHelper reports on.
		FileOperationHelper.setProgressListener(mListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a task already queued still runs; the worker thread ends after the last one
		mExecutor.shutdown();
		Log.d(TAG, "service stopped!");
	}	

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind()");
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Expects a non-null intent that carries EXTRA_BUNDLE. Because of START_NOT_STICKY, the
		// system does not restart the service with a null intent.
		Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
		int op = bundle.getInt(EXTRA_OP);
		String storageName = bundle.getString(EXTRA_STORAGE);
		ArrayList<XLFile> list = bundle.getParcelableArrayList(EXTRA_LIST);
		
		// A null or empty list queues nothing, and stopSelf is never called for this startId.
		if (list != null&&list.size()>0) {
			Log.d(TAG, "onStartCommand() op = " + op + ", size = " + list.size());
			System.out.println("local copy udiskname:"+storageName);
			// One task at a time: all of them share mCurrentTaskInfo, mStopped and mPreProgress, so
			// a task started while another runs waits on the one worker thread.
			FileOperationThread thread = new FileOperationThread(op, storageName, list, startId);
			mExecutor.execute(thread);
		}
		
		return Service.START_NOT_STICKY;  //如果服务被系统回收，不要再重新启动该服务。
	}
	
	/**
	 * Used only as a Runnable: the executor calls run on its own worker thread, and start is never
	 * called.
	 */
	private class FileOperationThread extends Thread {
		private int mOp;
		private List<XLFile> mList;
		private String uDiskName;
		private int mStartId;
		
		public FileOperationThread(int op, String uDiskName, List<XLFile> list, int startId) {
			mOp = op;
			mList = list;
			this.uDiskName = uDiskName;
			mStartId = startId;
		}
		
		@Override
		public void run() {
			doFileOperation(mOp, uDiskName, mList, mStartId);
		}
	}
  
	/**
	 * Runs on the worker thread. For a known op it sends one finish message, except a copy whose
	 * RET is neither 11 nor 12. It then clears task state and stops the service unless a later
	 * task has been started. An unknown op returns without a message, reset or stopSelf.
	 */
	private void doFileOperation(int op, final String uDiskName, final List<XLFile> list, int startId) {
		boolean bOK = false;
		
		if (list.size() == 0) {
			Log.d(TAG, "selection is none");
			return;
		} 
		
		// A new TaskInfo for each job; the listener callbacks write into it while the helper call
		// below runs.
		mCurrentTaskInfo = new TaskInfo();
		mCurrentTaskInfo.list = list;
		mCurrentTaskInfo.op = op;
		int msg;
		
		if (op == FILE_OP_DELETE) {
			// On success the message object is a map from storage name to file list, and arg1 is
			// 0, the value of OP_SUCCEEDED; on failure the object is the bare list.
			bOK = FileOperationHelper.deleteFile(list);
			msg = MSG_DELETE_FINISHED;
			if (bOK) {
				HashMap<String, List> trans = new HashMap<String,List>();
				trans.put(uDiskName, list);
				mHandler.obtainMessage(msg, 0, 0, trans).sendToTarget();
			} else {
				if (mStopped) {
					mHandler.obtainMessage(msg, OP_CANCELED, 0, list).sendToTarget();					
				} else {
					mHandler.obtainMessage(msg, OP_FAILED, 0, list).sendToTarget();
				}
			}
		} else if (op == FILE_OP_COPY){
			HashMap<String, String> record = FileOperationHelper.copyFile(list,uDiskName);
			msg = MSG_COPY_FINISHED;
			// Throws if the result map has no parseable number under MAP_KEY_RET.
			int ret = Integer.parseInt(record.get(FileOperationHelper.MAP_KEY_RET));
			Integer.parseInt(record.get(FileOperationHelper.MAP_KEY_SKIP));
			// For a copy, only the after-fail and after-success codes send a message. Any other
			// code falls through to the reset and stopSelf with no message.
			if (ret == FileOperationHelper.RET_AFTER_FAIL) {
					hideProgressNotify();
					if (mStopped)
						mHandler.obtainMessage(msg, OP_CANCELED, 0, list).sendToTarget();
					else
						mHandler.obtainMessage(msg, OP_FAILED, 0, list).sendToTarget();
				
			} else if (ret == FileOperationHelper.RET_AFTER_SUCCESS) {
				HashMap<String, List> trans = new HashMap<String,List>();
				trans.put(uDiskName, list);
				showFileFinishedNotify(mCurrentTaskInfo);
				// arg2 carries the number of files reported finished by onFileFinished during this
				// job.
				mHandler.obtainMessage(msg, OP_SUCCEEDED, mCurrentTaskInfo.finished, trans).sendToTarget();
			}
		} else if (op == FILE_OP_MOVE){
			HashMap<String, String> record = FileOperationHelper.moveFile(list,uDiskName);
			msg = MSG_MOVE_FINISHED;
			int ret = Integer.parseInt(record.get(FileOperationHelper.MAP_KEY_RET));
			Integer.parseInt(record.get(FileOperationHelper.MAP_KEY_SKIP));
			// Unlike copy, any code other than after-success is reported as canceled or failed.
			if (ret == FileOperationHelper.RET_AFTER_SUCCESS) {
				HashMap<String, List> trans = new HashMap<String,List>();
				trans.put(uDiskName, list);
				showFileFinishedNotify(mCurrentTaskInfo);
				mHandler.obtainMessage(msg, OP_SUCCEEDED, mCurrentTaskInfo.finished, trans).sendToTarget();
			} else {
				hideProgressNotify();
				if (mStopped) {
					mHandler.obtainMessage(msg, OP_CANCELED, 0, list).sendToTarget();					
				} else {
					mHandler.obtainMessage(msg, OP_FAILED, 0, list).sendToTarget();
				}
			}
		} else {
			return;
		}
		
		// Clearing the state lets the next queued job start fresh. stopSelf(startId) stops the
		// service only if no later start command has arrived.
		mCurrentTaskInfo = null;
		mStopped = false;
		stopSelf(startId);
	}

	/**
	 * Notifications are on by default: a missing setting reads as 1.
	 */
	private boolean isNotifyAllowed() {
		return UDiskConfig.getInstance().getInt(UDiskConfig.SHOW_NOTIFY_CONFIG, 1) == 1;
	
	}
	
	/**
	 * Builds a back stack from MainTabsPager's declared parents. Request code 0 with
	 * FLAG_UPDATE_CURRENT means all notices share one PendingIntent, and the newest tab extra
	 * replaces the older one.
	 */
	private PendingIntent createPendingIntent(XLFileTypeUtil.EFileCategoryType type) {
		Intent resultIntent = new Intent(this, MainTabsPager.class);
		resultIntent.putExtra(MainTabsPager.EXTRA_MESSAGE, MainTabsPager.type2index(type));
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainTabsPager.class);
		stackBuilder.addNextIntent(resultIntent);
		return stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
	}
	
	/**
	 * Returns null for an unknown op, which string concatenation prints as "null".
	 */
	private String op2Name(int op) {
		String opName = null;
		switch(op) {
			case FILE_OP_COPY:
				opName = "复制";
				break;
			case FILE_OP_MOVE:
				opName = "移动";
				break;
			case FILE_OP_DELETE:
				opName = "删除";
				break;
			default:
				break;
		}
		return opName;
	}
	
    private void showFileFinishedNotify(TaskInfo info) {
		if (isNotifyAllowed() == false) {
			return;
		}		
		
		String opName = op2Name(info.op);
		String msgText = "";
		// Only the first file decides the wording and the target tab; the list is known to be
		// non-empty here.
		if (info.list.get(0).mLocation==0) {
			msgText = "无线存储设备有" + info.finished + "个新共享的文件。";
		} else {
			msgText = "无线存储设备已有" + info.finished + "个文件"+ opName +"到手机。";
		}
		
		// Plays the default sound and is removed when tapped.
		Notification notification = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker(msgText)
			.setContentText(msgText)
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_SOUND)
			.setContentIntent(createPendingIntent(info.list.get(0).getType()))
			.build();

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Posting under the progress id rather than NOTIFY_ID_FILE_FINISHED replaces the progress
		// notice in place.
		notificationManager.notify(NOTIFY_ID_PROGRESS, notification);
    }
    
    /**
     * The bar has a maximum of 100, and the percentage is cut to an int, so 57.9 shows as 57. The
     * folder name comes from the first file's mType.
     */
    private Notification getProgressNotification(final TaskInfo info) {
		
		String opName = op2Name(info.op);
		int location = info.list.get(0).mLocation;
		String categoryName = UDiskConfig.getInstance().getUdiskFolderName(info.list.get(0).mType);
		String msgText = "";
		if (location==0) {
			msgText = "正在" + opName + "到无线存储设备>>" + categoryName;
		} else {
			msgText = "正在" + opName + "到手机>>" + categoryName;
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker(msgText)
			.setAutoCancel(true)
			.setProgress(100, (int)(info.progress), false)
			.setContentTitle(msgText)
			.setContentIntent(createPendingIntent(info.list.get(0).getType()));
		
		return builder.build();
    }
	
    private void showProgressNotify(TaskInfo info) {
		if (isNotifyAllowed() == false) {
			return;
		}
		
		Notification notification = getProgressNotification(info);
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFY_ID_PROGRESS, notification);
    }
    
    /**
     * Unlike the show methods, this ignores the notification setting and always cancels.
     */
    private void hideProgressNotify() {
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFY_ID_PROGRESS);
    }
}
