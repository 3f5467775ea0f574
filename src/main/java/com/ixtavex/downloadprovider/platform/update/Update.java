/*
 * Checks a server for a newer app build, asks the user, and then either opens an installed app
 * market or downloads the package into the app's files directory and hands it to the system
 * installer. A check starts with getServerVerCode or the once-per-process checkUpdateIfNeed, and
 * its reply arrives on mHandler; doNewVersionUpdate then shows the prompt, and downFile streams
 * the package on a background thread into mApkFile. Download failures come back to mHandler as
 * MSG_ID_DOWNLOAD_FAIL, with arg1 2 for storage problems and 3 for network or verification
 * failures. An automatic check whose server value is 3 makes the update forced, and declining or
 * quitting then calls the IOnUpdateQuit listener. The dialog fields are shared by all these steps,
 * and cancelAllDialogs dismisses and clears them together.
 */
package com.ixtavex.downloadprovider.platform.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.NetHelper;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.bp.BpToken;
import com.ixtavex.downloadprovider.bp.url.BpUrlLoader;
import com.ixtavex.downloadprovider.commonview.XLToast;
import com.ixtavex.downloadprovider.commonview.dialog.XLAlarmDialog;
import com.ixtavex.downloadprovider.commonview.dialog.XLProgressDialog;
import com.ixtavex.downloadprovider.commonview.dialog.XLWaitingDialog;
import com.ixtavex.downloadprovider.model.protocol.update.UpdateBox;
import com.ixtavex.downloadprovider.model.protocol.update.UpdateInfo;
import com.ixtavex.hiprint.BrothersApplication;
import com.ixtavex.hiprint.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Update{


	private static final String TAG = "Update";
	
	/**
	 * Current download, kept so that abortAll can cancel it; it is only cleared there.
	 */
	private BpUrlLoader loader;
	private RandomAccessFile mApkFile;
	private String mPath;
	private Activity mAct;
	private String mApkFileName;

	private IOnUpdateQuit mQuitListener;

	public XLProgressDialog mDownloadFileDialog;
	/**
	 * Bytes written to mApkFile so far; this value is passed straight to the progress dialog,
	 * whose max is the byte length.
	 */
	private long mReadedLength;

	private boolean mIsManualUpdate = false;
	private UpdateInfo mUpdateInfo;
	/**
	 * Content-Length of the package in bytes; while it is 0, onRead writes data but leaves the
	 * progress bar alone.
	 */
	private long mApkFileLength = 0;
	/**
	 * Set only when an automatic check gets server value 3; it turns "quit" buttons into real
	 * exits through mQuitListener and keeps the update dialog open after a market hand-off.
	 */
	private boolean mMustUpdate = false;
	private XLAlarmDialog mQueryForRetry;
	/**
	 * Counts back presses on the retry dialog; it is reset only when that dialog is newly created.
	 */
	private int mtimesOfKeyBack = 0;	
	private XLWaitingDialog mCheckingNewVersionDialog;

	// the update check runs at most once per process lifetime
	private static boolean updateChecked = false;

	/**
	 * Failure codes travel in arg1: 2 means the file could not be opened, written or closed, and 3
	 * means a network error or a rejected package.
	 */
	private final static int MSG_ID_DOWNLOAD_FAIL = 20008;
	
	private final static int RETRY_TYPE_CHECK_QUIT = 0;
	private final static int RETRY_TYPE_DOWN_FAIL = 1;
	
	/**
	 * Reads a string resource and parses it; any text other than "true" (case ignored) disables
	 * updates.
	 */
	public static boolean canUpdate(Context context)
	{
		String  update = context.getResources().getString(R.string.update);                  
		return Boolean.parseBoolean(update);
	}
	
	/**
	 * Runs on the thread that created this object, so toasts and dialogs here are shown from that
	 * thread even when a download listener sends the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch(msg.what)
			{
			case UpdateBox.MSG_GET_UPDATE_INFO_COMPLETE: {
				// arg1 0 means the query succeeded and the BpToken in obj holds the UpdateInfo;
				// any other value is only logged, or shown as a toast on a manual check.
				if (msg.arg1 == 0) {
					BpToken token = (BpToken)msg.obj;
					mUpdateInfo = (UpdateInfo)token.mResult;
					// Value 3 clears the stored hint time and, on an automatic check only, forces
					// the update; a manual check with value 3 still prompts, but the prompt can be
					// dismissed.
					if(mUpdateInfo.mValue == 3){
						setLastUpdateHintTime(-1);
						if(!mIsManualUpdate){
							mMustUpdate = true;
						}
					}
					// A prompt needs both a positive server value and a version newer than the
					// installed one; anything else counts as "no new version".
					if ((mUpdateInfo.mValue > 0) && compareToLocalVersion(mUpdateInfo.mLatestVersion)) {
						doNewVersionUpdate(mUpdateInfo.mValue);
					}else{
						if(mIsManualUpdate){
							String versionInfo = "";
							showToastThenDismissCheckingDialog(
									mAct.getString(R.string.sett_update_no_new_version) + versionInfo);
						}
					}
				} else {
					XLLog.log(TAG, "msg.arg1 = " + msg.arg1);
					if (mIsManualUpdate) {
						//手动操作的要提示失败信息
						showCryToastThenDismissCheckingDialog(
								mAct.getString(R.string.sett_update_check_fail));
					}

				}
			}
			// thru
			case MSG_ID_DOWNLOAD_FAIL:{
				// Reached by download failures and also by falling through from the update-info
				// case above, and in both cases it acts on the same arg1.
				switch(msg.arg1){
				case 2:
					setLastUpdateHintTime(-1);
					showCryToastThenDismissCheckingDialog(
							mAct.getString(R.string.sett_update_download_sd_warn));
					break;
				case 3:
					// 网络异常
					setLastUpdateHintTime(-1);
					// A forced update with a quit listener offers "retry or exit" instead of a
					// plain toast, so the user cannot carry on with the old version.
					if(mMustUpdate && (mQuitListener != null)){
						askRetryWhenForcedToUpdate(RETRY_TYPE_DOWN_FAIL);
						}
					else{
						XLToast.showToast(mAct, XLToast.XLToastType.XLTOAST_TYPE_ALARM, "下载安装包失败，请稍后重试！");
					}

					break;
					default:
						break;
				}
			}
			default:
				break;
			}

		}
	};

	/**
	 * Compares the dot-separated parts in turn, numerically where both are digits, so "1.10.0" is
	 * newer than "1.9.0"; when one name is a prefix of the other, the longer one is newer.
	 */
	private boolean compareToLocalVersion(String latestVerName) {
		String localVerName = AndroidConfig.getVersionName();
		String[] latest = latestVerName.split("\\.");
		String[] local = localVerName.split("\\.");
		// newer only if > 0
		int result = 0;
		// Walks the parts while they are equal, e.g. "2.3.1" against "2.3.0": "2"="2", "3"="3",
		// then 1 vs 0 gives 1, so the server version is newer; for "2.0b" against "2.0a" the parts
		// "0b" and "0a" are not all digits, so they are compared as strings.
		for (int i = 0; result == 0 && i < latest.length && i < local.length; i++) {
			result = latest[i].matches("\\d+") && local[i].matches("\\d+")
					? Long.valueOf(latest[i]).compareTo(Long.valueOf(local[i]))
					: latest[i].compareTo(local[i]);
		}
		// Equal common parts fall back to the count, e.g. "1.2" against "1.2.1" gives 2 - 3 = -1,
		// which is not newer.
		if (result == 0) {
			result = latest.length - local.length;
		}
		return result > 0;
	}

	/**
	 * The same dialog object is reused while it is showing, so calling this again only changes its
	 * text and listeners.
	 */
	private void askRetryWhenForcedToUpdate(final int retrytype){
		if(mQueryForRetry == null){
			mQueryForRetry = new XLAlarmDialog(mAct);
			mtimesOfKeyBack = 0;
		}
		if(retrytype == RETRY_TYPE_DOWN_FAIL){
			mQueryForRetry.setContent("网络异常，安装包下载未成功，是否重试？");
			mQueryForRetry.setRightBtnStr("重新下载");
			}
		else if(retrytype == RETRY_TYPE_CHECK_QUIT)
		{
			mQueryForRetry.setContent("必须升级才能继续使用，是否继续？");
			mQueryForRetry.setRightBtnStr("继续下载");
			mQueryForRetry.setCanceledOnTouchOutside(false);
		}
		mQueryForRetry.setLeftBtnStr("退出程序");
		mQueryForRetry.setLeftBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mQueryForRetry = null;
				onForceUpgradeButQuit();
			}
		});
		mQueryForRetry.setRightBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mQueryForRetry = null;
				// For RETRY_TYPE_CHECK_QUIT this button only closes the dialog and the running
				// download goes on; a failed download is restarted from the start using the same
				// URL.
				if(retrytype != RETRY_TYPE_CHECK_QUIT){
				showDownloadFileDlg();
				downFile(mUpdateInfo.mLatestUrl);
				}
			}
		});
		mQueryForRetry.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				boolean ret = false;
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					ret = true;
					// The first back press is swallowed; a second one counts as choosing to exit.
					if (0 == mtimesOfKeyBack) {
						// first click back key
						mtimesOfKeyBack++;
					} else {
						// second click
						dialog.dismiss();
						mQueryForRetry = null;
						onForceUpgradeButQuit();
					}
				}
				return ret;
			}
		});
		mQueryForRetry.show();
	}

	/**
	 * With a null or empty message it only dismisses the checking spinner; doNewVersionUpdate
	 * relies on that.
	 */
	private void showCryToastThenDismissCheckingDialog(String promptMsg){
		if(!TextUtils.isEmpty(promptMsg)){
			XLToast.showToast(mAct, XLToast.XLToastType.XLTOAST_TYPE_ALARM, promptMsg);
		}
		if(mCheckingNewVersionDialog != null && !mAct.isFinishing()){
			mCheckingNewVersionDialog.dismiss();
			mCheckingNewVersionDialog = null;
		}
	}
	
	private void showToastThenDismissCheckingDialog(String promptMsg){
		if(!TextUtils.isEmpty(promptMsg)){
			XLToast.showToast(mAct, XLToast.XLToastType.XLTOAST_TYPE_NORMAL, promptMsg);   
		}
		if(mCheckingNewVersionDialog != null && !mAct.isFinishing()){
			mCheckingNewVersionDialog.dismiss();
			mCheckingNewVersionDialog = null;
		}
	}
	
	/**
	 * mPath is the app's private files directory, where downFile writes the package. The checking
	 * dialog is created here even for automatic checks, which never show it.
	 */
	public Update(Activity act, boolean isManual, IOnUpdateQuit listener) {
		mAct = act;
		mIsManualUpdate = isManual;
		mQuitListener = listener;
		mPath = mAct.getFilesDir().getAbsolutePath();
		mCheckingNewVersionDialog = new XLWaitingDialog(mAct);
	}

	public int getUpdateInfo(Handler listener, Object userData) {
		UpdateBox box = new UpdateBox(listener, userData);
		
		return box.getUpdateInfo();
	}
	
	/**
	 * On a manual check a spinner appears until the handler dismisses it through one of the toast
	 * helpers.
	 */
	public void getServerVerCode() {
		// 是个需要按需转圈的UI
		if(mIsManualUpdate && !mAct.isFinishing()){
			mCheckingNewVersionDialog.setProHintStr(mAct.getString(R.string.sett_update_checking));
			mCheckingNewVersionDialog.show();
		}
		// The result is expected on mHandler as UpdateBox.MSG_GET_UPDATE_INFO_COMPLETE.
		getUpdateInfo(mHandler, null);
	}

	// last time the update prompt was shown
	private long getLastUpdateHintTime(){
		 SharedPreferences sp = mAct.getSharedPreferences(mAct.getString(R.string.bt_sp_config_name),Activity.MODE_PRIVATE);
		 // Returns -1 if no time has been stored yet, which doNewVersionUpdate treats as "never
		 // hinted".
		 return sp.getLong(mAct.getString(R.string.bt_last_update_hint_time),-1);
	}
	// -1 resets the last update hint time
	private void setLastUpdateHintTime(long hintTime){
		 SharedPreferences sp = mAct.getSharedPreferences(mAct.getString(R.string.bt_sp_config_name),Activity.MODE_PRIVATE);
		 SharedPreferences.Editor editor = sp.edit();
		 editor.putLong(mAct.getString(R.string.bt_last_update_hint_time),hintTime);
		 editor.commit();
	}

	/**
	 * Values 1 and 2 on an automatic check are rate-limited by the stored hint time; manual checks
	 * and value 3 always show the prompt.
	 */
	private void doNewVersionUpdate(int updatevalue) {
		if(((2 == updatevalue) || (1 == updatevalue)) && !mIsManualUpdate){
		    // The delay is mDelayDay times 86400, e.g. 3 days gives 259200; with lastTime 1000 and
		    // nowTime 200000 the gap is 199000, which is less, so the method returns without a
		    // prompt.
		    long delayTime = mUpdateInfo.mDelayDay * 24L*60L*60L;
			long nowTime = mUpdateInfo.mServerTime;
			long lastTime = getLastUpdateHintTime();
			
			if(-1 != lastTime){
				if((nowTime - lastTime) < delayTime){
					return;
				}
				else{
					// The stored time is updated only when a prompt will actually be shown, so
					// skipped checks do not extend the wait.
					setLastUpdateHintTime(nowTime);
				}
			}
			else{
				setLastUpdateHintTime(nowTime);
			}
		}
		// Dismisses the manual-check spinner before the prompt appears.
		showToastThenDismissCheckingDialog(null);
		StringBuffer sb = new StringBuffer();
		sb.append(mAct.getString(R.string.sett_update_new_version));
		String subTiltle = sb.toString();
		sb.append("\r\n\r\n");
		//makes the sub-title display with a different size
		SpannableString span = new SpannableString(sb.toString());
		
		// Only the title text gets the 16dip size; the two line breaks after it keep the default
		// size.
		span.setSpan(new AbsoluteSizeSpan(16,true), 0, subTiltle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		XLAlarmDialog queryForUpdate = new XLAlarmDialog(mAct);
		queryForUpdate.setTitle(mAct.getString(R.string.sett_update_dialog_title));
		queryForUpdate.setContent(span);
		if(mMustUpdate){
			queryForUpdate.setLeftBtnStr("退出程序");
			queryForUpdate.setCanceledOnTouchOutside(false);
		}else{
			queryForUpdate.setLeftBtnStr(mAct.getString(R.string.sett_update_dialog_left_button));
			queryForUpdate.setCanceledOnTouchOutside(true);
		}
		queryForUpdate.setRightBtnStr(mAct.getString(R.string.sett_update_dialog_right_button));
		queryForUpdate.setLeftBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// For an optional update this only closes the dialog, because
				// onForceUpgradeButQuit does nothing unless mMustUpdate is set.
				onForceUpgradeButQuit();
			}
		});
		queryForUpdate.setRightBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean isneedupgrade = true;
				// When the server asks for a market update and a market app was opened, no file is
				// downloaded; if no market could be opened, it falls back to a direct download.
				if((2 == mUpdateInfo.mUpdateFrom) &&
						updateFromMarket(createMarketNameArray(mUpdateInfo.mMarketInfoList))){
					isneedupgrade = false;
				}
				if(isneedupgrade){
					dialog.dismiss();
					showDownloadFileDlg();
					downFile(mUpdateInfo.mLatestUrl);
				}
				else{
					// A forced prompt stays on screen after the market hand-off, so returning to
					// the app still shows it.
					if(!mMustUpdate){
						dialog.dismiss();
					}
				}
			}
		});
		queryForUpdate.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = true;
				// Back acts like the left button; search is consumed so it cannot close the
				// prompt, and other keys go through.
				if(KeyEvent.KEYCODE_BACK == keyCode){
					dialog.dismiss();
					onForceUpgradeButQuit();
				}else if((KeyEvent.KEYCODE_SEARCH == keyCode)){
					// to make the search key not be able to dismiss this dialog
				}else{
					ret = false;
				}
				return ret;
			}
		});
		queryForUpdate.show();
	}


	/**
	 * Stops the transfer, closes every dialog and, for a forced update only, asks the listener to
	 * quit.
	 */
	public void abortAll() {
		if (null != loader) {
			loader.cancel();
			loader = null;
		}
		cancelAllDialogs();
		onForceUpgradeButQuit();
	}
	/**
	 * Each dialog is dismissed and its field cleared only while the activity is not finishing;
	 * otherwise the field keeps its old dialog.
	 */
	private void cancelAllDialogs() {
		if(mCheckingNewVersionDialog != null && !mAct.isFinishing()){
			mCheckingNewVersionDialog.dismiss();
			mCheckingNewVersionDialog = null;
		}
		if(mDownloadFileDialog != null && !mAct.isFinishing()){
			mDownloadFileDialog.dismiss();
			mDownloadFileDialog = null;
		}
		if(mQueryForRetry != null && !mAct.isFinishing()){
			mQueryForRetry.dismiss();
			mQueryForRetry = null;
		}

	}	
	
	private void showDownloadFileDlg() {
		if(!mAct.isFinishing()){
		// Created once and reused across retries, so the back-key handling is only set up the
		// first time.
		if (mDownloadFileDialog == null) {
			mDownloadFileDialog = new XLProgressDialog(mAct);
			mDownloadFileDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ret = true;
					if(KeyEvent.KEYCODE_SEARCH == keyCode){
						// to make the search key not be able to dismiss this dialog
					}
					else if(KeyEvent.KEYCODE_BACK == keyCode){
						// For a forced update, back does not stop the download; it opens the
						// "continue or exit" dialog on top of it.
						if(mMustUpdate){
							// let the user confirm whether to continue the forced update
							askRetryWhenForcedToUpdate(RETRY_TYPE_CHECK_QUIT);
						}
						else{
							abortAll();
						}
					}else {
						ret = false;
					}
					return ret;
				}
				
			});
			mDownloadFileDialog.setCanceledOnTouchOutside(false);
		}
		mDownloadFileDialog.show();
		}	
	}

	void downFile(String apkUrl) {
		// The name is fixed, so each attempt first deletes any earlier file and starts writing
		// from the beginning.
		mApkFileName = "UDisk.apk";
		File file = new File(mPath,mApkFileName);
		if (file.exists()) {
			file.delete();
		}
		try {
			// If the file cannot be opened, code 2 is reported and no request is made.
			mApkFile = new RandomAccessFile(file,"rw"); 
		}catch(FileNotFoundException e) {
			if(mDownloadFileDialog != null && !mAct.isFinishing()){
				mDownloadFileDialog.dismiss();
			}
			mHandler.obtainMessage(MSG_ID_DOWNLOAD_FAIL, 2, 0).sendToTarget();
			
			return;
		}
		
		loader = new BpUrlLoader(apkUrl);
		loader.setTimeOut(4000, 6000);
		loader.setHttpMethod("GET", null, null, null, 
				null, false);
		loader.setMode(BpUrlLoader.MODE_DREAM);
		loader.setOnResponseListener(new BpUrlLoader.IBpOnResponseListener() {

			@Override
			public void onResponse(int respCode,
					Map<String, List<String>> headers, BpUrlLoader loader) {
				// A non-200 status is reported as a network failure (3), and the transfer is
				// cancelled.
				if (HttpURLConnection.HTTP_OK != respCode) {
					if(mDownloadFileDialog != null && !mAct.isFinishing()){
						mDownloadFileDialog.dismiss();
					}
					mHandler.obtainMessage(MSG_ID_DOWNLOAD_FAIL, 3, 0).sendToTarget();
					
					loader.cancel();
				} else {
					if (null != headers) {
						List<String> contentLens = null;
						// Header names are matched without regard to case, so "Content-Length" and
						// "content-length" both set the length.
						for (String keyString : headers.keySet()) {
							if(null == keyString){
								XLLog.log(TAG,"keyString = null");
							}
							else{
								XLLog.log(TAG,"[" + keyString + "]:" 
										+ String.valueOf(headers.get(keyString)));
								// NOTICE: header name is not case sensitive
								if (keyString.equalsIgnoreCase("content-length")) {
									contentLens = headers.get(keyString);
								}
							}
						}
						if ((null != contentLens) && (contentLens.size() > 0)) {
							if(mDownloadFileDialog != null && !mAct.isFinishing()){
								// The length is only recorded while the progress dialog exists; if
								// it does not, the earlier value stays.
								mApkFileLength = Integer.parseInt(contentLens.get(0));
								mDownloadFileDialog.setMax(mApkFileLength);
							}
							mReadedLength = 0;
						}
					} else {
						XLLog.log(TAG,"headers is null");
					}
					XLLog.log(TAG,"mApkFileLength = " + mApkFileLength);
				}
				

			}
		});

		loader.setBpOnUrlLoaderReadListener(new BpUrlLoader.IBpOnUrlLoaderReadListener() {

			@Override
			public void onRead(byte[] buffer, int readedBytes, BpUrlLoader loader) {
				try {
					mApkFile.write(buffer, 0, readedBytes);
					mReadedLength += readedBytes;
					XLLog.log(TAG,"mReadedLength = " + mReadedLength);
					if (0 != mApkFileLength) {
						// Used only for the log, e.g. 2500000 of 10000000 bytes gives 25; the
						// dialog gets the raw byte count.
						int percent = (int) ((float) mReadedLength / mApkFileLength * 100.0);
						XLLog.log(TAG,"percent = " + percent);
						if(mDownloadFileDialog != null && !mAct.isFinishing()){
							mDownloadFileDialog.setProgress(mReadedLength);
						}
					}
				} catch (IOException e) {
					if(mDownloadFileDialog != null && !mAct.isFinishing()){
						mDownloadFileDialog.dismiss();
					}
					// A write failure is reported as a storage error (2), and the transfer stops.
					mHandler.obtainMessage(MSG_ID_DOWNLOAD_FAIL, 2, 0).sendToTarget();
					
					loader.cancel();
				} 

			}

		});

		loader.setBpOnUrlLoaderCompleteListener(
				new BpUrlLoader.IBpOnUrlLoaderCompleteListener() {

					@Override
					public void onComplete(int respCode,
							Map<String, List<String>> headers, byte[] content,
							BpUrlLoader loader) {
						try {
							// The file is closed before installing so that all written bytes are
							// on disk.
							mApkFile.close();
						} catch (IOException e) {
							if(mDownloadFileDialog != null && !mAct.isFinishing()){
								mDownloadFileDialog.dismiss();
							}
							// storage error, can not install
							mHandler.obtainMessage(MSG_ID_DOWNLOAD_FAIL, 2, 0).sendToTarget();
						}
						if (HttpURLConnection.HTTP_OK == respCode) {
							// Posted to mHandler so the dialogs are closed and the installer is
							// launched from the handler's thread.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									try{
										if(mDownloadFileDialog != null && !mAct.isFinishing()){
											mDownloadFileDialog.cancel();
										}
									}
									catch(Exception ex){
										
									}
									// to avoid dialogs' leak
									cancelAllDialogs();
									installUpgradeApk();
								}
							});
						}

					}

				});

		loader.setBpOnUrlLoaderErrorListener(
				new BpUrlLoader.IBpOnUrlLoaderErrorListener() {

					@Override
					public void onError(int errCode, BpUrlLoader loader) {
						// Any loader error closes the file and is reported as a network failure
						// (3); close errors are ignored here.
						XLLog.log(TAG,"errCode = " + errCode);
						if(mDownloadFileDialog != null && !mAct.isFinishing()){
							mDownloadFileDialog.dismiss();
						}
						try{
							mApkFile.close();
						}
						catch(IOException ex){
							
						}
						// network error
						mHandler.obtainMessage(MSG_ID_DOWNLOAD_FAIL, 3, 0).sendToTarget();
						
					}

				});
		
		// loader.run is called on a new thread so the transfer does not block the caller; results
		// reach the UI through mHandler.
		new Thread(){
			@Override
			public void run() {
				loader.run();
			}
		}.start();
	}

	private void onForceUpgradeButQuit(){
		if(mMustUpdate && (mQuitListener != null)){
			mQuitListener.onForceUpgradeButQuit();
		}
	}
	
	/**
	 * The package is installed only if it has this app's package name and signatures; otherwise it
	 * is deleted and reported with code 3.
	 */
	private void installUpgradeApk() {
		File apk = new File(mPath,mApkFileName);
		if (!isSignedAsThisApp(apk)) {
			apk.delete();
			mHandler.obtainMessage(MSG_ID_DOWNLOAD_FAIL, 3, 0).sendToTarget();
			return;
		}
		// The installer is another app: it can read the package in this app's files directory
		// only once the file is readable by all.
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		mAct.startActivity(intent);
	}

	/**
	 * Returns false if the archive cannot be parsed, has no signatures, names another package, or
	 * this app's own info is missing.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = mAct.getPackageManager();
		String ownPackage = mAct.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !ownPackage.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures one by one in order, so both sets must match
			// in count and order.
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Runs an automatic, non-manual check at most once per process, and only when updates are
	 * enabled by the resource and a network is available.
	 */
	public static void checkUpdateIfNeed(Activity ctx) {
		if (!updateChecked) {
			if (canUpdate(ctx)){
				if(NetHelper.isNetworkAvailable(ctx)) {
					// The flag is set only once a check is actually started, so a call made while
					// offline lets a later call try again.
					updateChecked = true;
					// update the app
					Update update = new Update(ctx, false, new IOnUpdateQuit() {
						
						@Override
						public void onForceUpgradeButQuit() {
							// Quitting a forced update ends the whole process.
							BrothersApplication.killSelf();
						}
					});
				    update.getServerVerCode();
				}
			}
		}
	}
	
	/**
	 * Returns null for a null or empty list; a null entry leaves a null in its slot.
	 */
	public String[] createMarketNameArray(
			List<UpdateInfo.MarketInfo> marketInfoArray) {
		String[] array = null;
		if ((null != marketInfoArray) && (marketInfoArray.size() > 0)) {

			// Sorts the caller's list in place, so the market order follows MarketInfo's ordering.
			Collections.sort(marketInfoArray);			
			final int len = marketInfoArray.size();
			array = new String[len];
			for (int i = 0; i < len; ++i) {
				UpdateInfo.MarketInfo item = marketInfoArray.get(i);
				if (null != item) {
					array[i] = item.packageName;
				}
			}
		}
		return array;
	}
	
	/**
	 * Opens the details page for this app in the first listed market that is installed and
	 * enabled, and returns whether one was opened.
	 */
	public boolean updateFromMarket(String[] marketArrayPackageName) {
		boolean isMarketUpdate = false;
		
		if (null != marketArrayPackageName) {
			PackageManager pm = BrothersApplication.sApplication.getPackageManager();
			for(String marketPackageName : marketArrayPackageName) {
				try{
					PackageInfo pkgInfo = pm.getPackageInfo(marketPackageName, 0);
					if ((null != pkgInfo.applicationInfo) && pkgInfo.applicationInfo.enabled) {
						Intent intent = new Intent("android.intent.action.VIEW");
						Uri uri = Uri.parse("market://details?id=" + BrothersApplication.sApplication.getPackageName());
						intent.setData(uri);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
						// the application context, not from an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setPackage(marketPackageName);
						BrothersApplication.sApplication.startActivity(intent);
						
						isMarketUpdate = true;
						break;
					}
				}
				catch(Exception ex) {
					
				}
			}
		}
		
		return isMarketUpdate;
	}

	/**
	 * Called only when a forced update is refused or abandoned, because onForceUpgradeButQuit
	 * checks mMustUpdate first.
	 */
	public interface IOnUpdateQuit{
		void onForceUpgradeButQuit();
	}
}
