/*
 * Installs a downloaded player library zip. startServiceIntent starts it with the zip's path.
 * onStartCommand copies the zip into the cache directory, checks its MD5 against the value
 * UrlConfig gives for the device's CPU ABI, unzips the copy, and copies each extracted file into
 * the app's files directory. It records a version string on success, shows a toast for success or
 * failure, and sends the outcome as a local broadcast with a boolean extra. It then deletes the
 * original zip and the cache copy and stops itself, doing all of this in onStartCommand on the
 * main thread.
 */
package com.ixtavex.downloadprovider.vod.libscomponent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.util.UrlConfig;
import com.ixtavex.hiprint.R;
import com.cyvolio.mediaplayer.MediaPlayerProxy;

import java.io.File;
import java.util.ArrayList;

public class VodPlayerInstallLibService extends Service {
	private static final String TAG = VodPlayerInstallLibService.class.getName();
	public static final String ACTION_BROADCAST_INSTALL_LIB = "action_xl_downlaod_playerlib";
	public static final String EXTRA_KEY_PLAYERLIB_RESULT = "extraBoolean_PlayerResult";
	private static final String EXTRA_KEY_LIBPATH = "extraString_libpath";
	
	private Binder mBinder = null;
	
	public static void startServiceIntent(Context context, String libsPath) {
		Intent intent = new Intent(context, VodPlayerInstallLibService.class);
		intent.putExtra(EXTRA_KEY_LIBPATH, libsPath);
		context.startService(intent);
	}
	
	@Override
	public void onCreate() {
		XLLog.d(TAG, "onCreate");
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		XLLog.d(TAG, "onStartCommand");
		// Becomes true only when every extracted file is copied; every other path leaves it false,
		// and a failure broadcast follows.
		boolean installPlayerLibResult = false;
		// A sticky restart after the process was killed brings no intent, so no package to install.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		String zipFilePath = intent.getStringExtra(EXTRA_KEY_LIBPATH);
		XLLog.d(TAG, "zip lib path: " + zipFilePath);
		File libZipFile = new File(zipFilePath);
		File localZipFile = null;
		if (libZipFile.exists()) {
			// 先复制到应用内部缓存目录，之后的校验与解压都只使用这份副本
			localZipFile = new File(getCacheDir(), libZipFile.getName());
			boolean zipCopied = VodPlayerDownloadManager.copyFile(libZipFile, localZipFile);
			long zipLength = localZipFile.length();
			// A failed copy leaves md5 null, and equalsIgnoreCase(null) is false, so the install
			// is skipped.
			String md5 = zipCopied ? VodPlayerDownloadManager.getFileMD5(localZipFile) : null;
			XLLog.d(TAG, "zip lib found");
			XLLog.d(TAG, "zip lib length : " + zipLength);
			XLLog.d(TAG, "zip lib md5 : " + md5);
			
			String abi = MediaPlayerProxy.getCpuABI();
			String serverMD5 = null;
			// Only the x86 ABI uses the x86 checksum; every other ABI is checked against the
			// armv6vfp value.
			if(abi.equals(MediaPlayerProxy.CPU_ABI_X86)) {
				serverMD5 = UrlConfig.getVodPlayerLibMD5X86();
			}
			else {
				serverMD5 = UrlConfig.getVodPlayerLibMD5Armv6vfp();
			}
			
			// The comparison ignores case because getFileMD5 produces lowercase hex, while the
			// expected value may use either case.
			if (serverMD5.equalsIgnoreCase(md5)) {
				XLLog.d(TAG, "md5 ok");

				// 解压到应用内部缓存目录
				String outputDir = localZipFile.getParent();
				ArrayList<File> soFileList = null;
				try {
					soFileList = ZipUtils.upZipFile(localZipFile, outputDir);
					XLLog.d(TAG, "unZipFile finished, so file num : " + soFileList.size());
					String libDir = VodPlayerDownloadManager.getLibsInnerStorageFolder(this);
					XLLog.d(TAG, "libs inner storage file forder : " + libDir);
					XLLog.d(TAG, "start copy files : ");
					// The loop stops at the first failed copy, so a partial install is reported as
					// a failure. An empty file list leaves the result false as well.
					for(File soFile : soFileList) {
						File destFile = new File(libDir, soFile.getName());
						installPlayerLibResult = VodPlayerDownloadManager.copyFile(soFile, destFile);
						if (!installPlayerLibResult) {
							XLLog.e(TAG, "copy lib to inner storage error : " + soFile.getAbsolutePath());
							break;
						}
						XLLog.d(TAG, "copy from : " + soFile.getAbsolutePath() + "  to : " + destFile.getAbsolutePath());
					}
					
					if (installPlayerLibResult) {
						XLLog.d(TAG, "congratulations, libs ready");
						// On success, a fixed version string is stored.
						VodPlayerDownloadManager.saveDownloadLibVersion(this, "2.1.3.14");
						Toast.makeText(this, R.string.vod_lib_download_install_ok, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					XLLog.e(TAG, "onStartCommand exception");
					e.printStackTrace();
				}
			}
		}
		else {
			XLLog.e(TAG, "lib not found");
		}
		
		Intent intentBroadcast = new Intent(VodPlayerInstallLibService.ACTION_BROADCAST_INSTALL_LIB);
		if(!installPlayerLibResult) {
			Toast.makeText(this, R.string.vod_lib_download_install_failed, Toast.LENGTH_SHORT).show();
			intentBroadcast.putExtra(VodPlayerInstallLibService.EXTRA_KEY_PLAYERLIB_RESULT, false);			
		}
		else {
			intentBroadcast.putExtra(VodPlayerInstallLibService.EXTRA_KEY_PLAYERLIB_RESULT, true);
		}
		// Only receivers registered with LocalBroadcastManager in this process get this result.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
		
		// 删除zip包
		if(libZipFile.exists()) {
			libZipFile.delete();
			XLLog.d(TAG, "zip lib file deleted!");
		}
		if(localZipFile != null && localZipFile.exists()) {
			localZipFile.delete();
		}
		stopSelf();
		// The superclass default is a sticky start, which is why a restart with a null intent is
		// handled at the top.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		XLLog.d(TAG, "onBind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		XLLog.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onLowMemory() {
		XLLog.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		XLLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	class UpgradeBinder extends Binder {
		public VodPlayerInstallLibService getService() {
			return VodPlayerInstallLibService.this;
		}
	}

}
