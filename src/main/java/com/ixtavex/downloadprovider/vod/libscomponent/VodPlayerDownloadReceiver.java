/*
 * Handles DownloadManager completion broadcasts for the player library. It ignores any id other
 * than the one VodPlayerDownloadManager saved, then reads that download's status. On failure it
 * shows a toast and deletes the download and its saved id. On success it stores 0 as the saved id
 * and, if the zip is at the expected path, passes that path to VodPlayerInstallLibService to check
 * and install.
 */
package com.ixtavex.downloadprovider.vod.libscomponent;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.hiprint.R;

import java.io.File;

public class VodPlayerDownloadReceiver extends BroadcastReceiver {
	private static final String TAG = VodPlayerDownloadReceiver.class.getName();
	@Override
	public void onReceive(Context context, Intent intent) {
		// 0 is the default when the extra is missing; it also means no saved id, so the guard
		// below rejects both cases.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		XLLog.v(TAG, "VodPlayerDownloadReceiver onReceive, id : " + id);
		long libsDownloadId = VodPlayerDownloadManager.getSavedDownloadedId(context);
		if (id == 0 || id != libsDownloadId) {
			return;
		}
		// The status is looked up by the saved id, which equals id at this point.
		int status = VodPlayerDownloadManager.queryDownloadStatus(context);
		XLLog.v(TAG, "VodPlayerDownloadReceiver onReceive, status : " + status);
		switch (status) {
			case DownloadManager.STATUS_FAILED:
				XLLog.d(TAG, "STATUS_FAILED");
				Toast.makeText(context,
						R.string.vod_lib_download_error, Toast.LENGTH_SHORT).show();
				if (id != 0) {
					VodPlayerDownloadManager.deleteDownload(id, context);
				}
				break;
			case DownloadManager.STATUS_PAUSED:
				XLLog.d(TAG, "STATUS_PAUSED");
				break;
			case DownloadManager.STATUS_PENDING:
				XLLog.d(TAG, "STATUS_PENDING");
				break;
			case DownloadManager.STATUS_RUNNING:
				XLLog.d(TAG, "STATUS_RUNNING");
				break;
            	
			case DownloadManager.STATUS_SUCCESSFUL:
				XLLog.d(TAG, "STATUS_SUCCESSFUL");
				Toast.makeText(context,
						R.string.vod_lib_download_finish, Toast.LENGTH_SHORT).show();
				if (id != 0) {
					// Storing 0 keeps later broadcasts for this id from being handled again.
					VodPlayerDownloadManager.saveDownloadId(context, 0);
				}
				XLLog.d(TAG, "libs download finished , id : " + id);
				String libPath_zip = VodPlayerDownloadManager.getDownloadLibAbsolutePath();
				AndroidConfig.isSDKSupport(Build.VERSION_CODES.HONEYCOMB);
				
				XLLog.d(TAG, "zip lib path: " + libPath_zip);
				File f_zip = new File(libPath_zip);
				if(f_zip.exists()) {
					XLLog.d(TAG, "lib zip file found");
					VodPlayerInstallLibService.startServiceIntent(context, libPath_zip);
				}
				else {
					XLLog.e(TAG, "lib zip not found");
				}
				break;
			// This also catches -1, which queryDownloadStatus returns when no row matches or the
			// query fails.
			default:
				XLLog.e(TAG, "DownloadStatus not handle");
				break;
		} // end switch
	}

}
