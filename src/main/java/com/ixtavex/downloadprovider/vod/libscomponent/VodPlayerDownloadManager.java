/*
 * Downloads and tracks a player library zip and provides file helpers for installing it.
 * startDownload queues the zip in the system DownloadManager at a fixed path under external
 * storage and stores the returned download id in the default shared preferences. The receivers
 * read that id back with getSavedDownloadedId, ask queryDownloadStatus for its state, and clear it
 * with deleteDownload or saveDownloadId(0). The other static helpers check external storage, copy
 * assets and files, compute an MD5 hex digest, and store an installed library version under a
 * second preference key.
 */
package com.ixtavex.downloadprovider.vod.libscomponent;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.ixtavex.downloadprovider.androidutil.XLLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class VodPlayerDownloadManager {
	private static final String TAG = VodPlayerDownloadManager.class.getName();

	/**
	 * startDownload calls onDownloadManagerNotValid when queuing throws and onSDCardNotExit when
	 * the storage check fails; it never calls onAlreadyDownloading.
	 */
	public interface VodDownloadManagerListener {
		public void onDownloadManagerNotValid();
		public void onSDCardNotExit();
		public void onAlreadyDownloading();
	}
	
	/**
	 * The context is ignored and nothing is stored, since every other member is static.
	 */
	public VodPlayerDownloadManager(Context context) {
		
	}

	// preference 里记录的 download id key
	private static final String KEY_LIBS_DOWNLOAD_ID = "vod_player_libs_download_id";
	/**
	 * Preference key for the version string written by saveDownloadLibVersion and read by
	 * getDownloadLibVersion.
	 */
	private static final String KEY_LIBS_VERSION = "vod_player_libs_version";
	public static void startDownload(Context context, String downloadUrl,
			VodDownloadManagerListener listener) {
		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		getDownloadPrefs(context);
		boolean sdcardValid = checkDownloadLibDir();
		if (sdcardValid) {
			XLLog.d(TAG, "func startDownload, url : " + downloadUrl);
			String dl = getDownloadLibAbsolutePath();
			// Any earlier zip is deleted first, so a file found later at this path can only come
			// from the new download.
			File libFile = new File(dl);
			if (libFile.exists()) {
				libFile.delete();
				XLLog.d(TAG, "zip lib file deleted!");
			}
			Uri URI = Uri.parse(downloadUrl);
			DownloadManager.Request req = new DownloadManager.Request(URI);
			// Mobile and Wi-Fi are both allowed, but roaming is disabled on the next line.
			req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			req.setAllowedOverRoaming(false);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// The MIME type comes from the URL's file extension; MimeTypeMap gives null for an
			// extension it does not know.
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(downloadUrl));
			req.setMimeType(mimeString);

			try {
				// Any exception from setting the destination or from enqueuing is reported through
				// onDownloadManagerNotValid, and no id is saved then.
				req.setDestinationInExternalPublicDir(DOWNLOAD_DIR_TYPE,
						DOWNLOAD_SUB_PATH);
				req.setTitle("播放库下载中");
				long id = dm.enqueue(req);
				// Saving the id lets VodPlayerDownloadReceiver and
				// VodPlayerNotificationClickReceiver tell this download apart from every other
				// one.
				saveDownloadId(context, id);
				XLLog.d(TAG, "start download, id : " + id);
			} catch (Exception e) {
				XLLog.e(TAG, "start download Exception " + e.getMessage());
				if (listener != null)
					listener.onDownloadManagerNotValid();
			}
		}
		else {
			XLLog.e(TAG, "sdcard not found");
			if (listener != null)
				listener.onSDCardNotExit();
		}
	}
	
	/**
	 * queryDownloadStatus
	 *
	 * @param context
	 * @return int -1不在下载列表内，DownloadManager： STATUS_FAILED， STATUS_PAUSED， STATUS_PENDING， STATUS_RUNNING， STATUS_SUCCESSFUL
	 */
	public static int queryDownloadStatus(Context context) {
		XLLog.d(TAG, "func queryDownloadStatus");
		// -1 is returned when the query finds no row or anything throws; otherwise the raw
		// DownloadManager status is returned as-is.
		int ret = -1;
		try {
			// Returns 0 when no id was saved, and that id is then used as the query filter.
			long downloadId = getSavedDownloadedId(context);
			DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query q = new DownloadManager.Query();
			q.setFilterById(downloadId);
			Cursor c = mDownloadManager.query(q);
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				// The reason column is only logged.
				int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
				XLLog.d(TAG, "reason : " + reason);
				switch (status) {
				case DownloadManager.STATUS_FAILED:
					break;
				case DownloadManager.STATUS_PAUSED:
					break;
				case DownloadManager.STATUS_PENDING:
					break;
				case DownloadManager.STATUS_RUNNING:
					
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
				}
				ret = status;
			}
		}
		catch(Exception e) {
			XLLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * The saved id is cleared before the download is removed; DownloadManager.remove also deletes
	 * a partial or finished downloaded file.
	 */
	public static void deleteDownload(long id, Context context) {
		XLLog.d(TAG, "func deleteDownload");
		SharedPreferences prefs = getDownloadPrefs(context);
		prefs.edit().remove(KEY_LIBS_DOWNLOAD_ID).commit();
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadManager.remove(id);
	}
	
	public static boolean isDownloadDestinationExist() {
		File dir = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR_TYPE);
		// True whenever the platform returns a directory object, even if that directory does not
		// exist yet.
		return dir != null;
	}

	// 获取保存的downloadId
	public static long getSavedDownloadedId(Context context) {
		SharedPreferences prefs = getDownloadPrefs(context);
		// 0 means no library download is being tracked; both receivers rely on this.
		return prefs.getLong(KEY_LIBS_DOWNLOAD_ID, 0);
	}

	public static void saveDownloadId(Context context, long id) {
		SharedPreferences prefs = getDownloadPrefs(context);
		prefs.edit().putLong(KEY_LIBS_DOWNLOAD_ID, id).commit();
	}

	public static void saveDownloadLibVersion(Context context, String version) {
		SharedPreferences prefs = getDownloadPrefs(context);
		prefs.edit().putString(KEY_LIBS_VERSION, version).commit();
	}
	
	public static String getDownloadLibVersion(Context context) {
		SharedPreferences prefs = getDownloadPrefs(context);
		// Returns an empty string when no version has been saved.
		return prefs.getString(KEY_LIBS_VERSION, "");
	}
	
	public static SharedPreferences getDownloadPrefs(Context context) {
		// Uses the app's default preferences file, so both keys share it with any other code that
		// uses the defaults.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static String getLibsInnerStorageFolder(Context context) {
		// The app's private files directory, where the install service copies the extracted
		// library files.
		return context.getFilesDir().getAbsolutePath();
	}
	
	// 获取播放库下载的zip包的绝对路径，以便安装使用
	public static String getDownloadLibAbsolutePath() {
		// Example: with external storage at /storage/emulated/0 this gives
		// /storage/emulated/0/download/player_lib_zip, the same place
		// setDestinationInExternalPublicDir writes to.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOAD_DIR_TYPE + DOWNLOAD_SUB_PATH;
	}
	
	// 判断外部sdcard是否valid
	public static boolean checkDownloadLibDir() {
		// True only when storage is mounted and the directory exists after an attempt to create
		// it; any exception gives false.
		boolean result = false;
		try {
			if (isExternalStorageAvailable()) {
				String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOAD_DIR_TYPE;
				File downloadDir = new File(downloadPath);
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
					XLLog.d(TAG, "func checkDownloadLibDir, mkdirs");
				}
				result = downloadDir.exists();
			}
		}
		catch(Exception e) {
			XLLog.d(TAG, "makeDownloadLibDir exception : " + e.getMessage());
			e.printStackTrace();
		}
		
		return result;
	}
	
	// 判断外部SD卡是否可用
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
    public static String encodeGB(String string)   
    {   
        //转换中文编码   
        String split[] = string.split("/");   
        for (int i = 1; i < split.length; i++) {   
            try {   
                split[i] = URLEncoder.encode(split[i], "GB2312");   
            } catch (UnsupportedEncodingException e) {   
                e.printStackTrace();   
            }   
            split[0] = split[0] + "/" + split[i];   
        }   
        split[0] = split[0].replaceAll("\\+", "%20");//处理空格   
        return split[0];   
    }
    
    /**
     * Overwrites destFileName in the files directory with the asset. The result only shows whether
     * the destination file exists afterwards, and IOExceptions are printed instead of thrown.
     */
    public static boolean copyAssertsToFileDir(Context context, String assertsPatch, String destFileName) {
    	File file = null;
    	try {
			InputStream is = context.getAssets().open(assertsPatch);
			String filePath = context.getFilesDir().getAbsoluteFile() + File.separator + destFileName;
			file = new File(filePath);
			if (file.exists()) {
				file.delete();
				XLLog.e(TAG, "delete older lib : " + filePath);
			}
			FileOutputStream fos = new FileOutputStream(file);
			copyFileTo(is, fos);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return file != null && file.exists();
    }
    
    /**
     * Returns false for null or directory arguments. An existing destination is deleted first;
     * otherwise its parent directories are created. On a copy exception, the partial destination
     * is deleted and false is returned.
     */
    public static boolean copyFile(File src, File dest) {
    	boolean isCopyFinished = false;
    	
    	if (src == null || dest == null) {
    		return isCopyFinished;
    	}
    	
    	if (src.isDirectory() || dest.isDirectory()) {
    		return isCopyFinished;
    	}
    	
    	if (src.exists()) {
    		if (dest.exists()) {
    			dest.delete();
    		}
    		else {
    			File parentFile = dest.getParentFile();
    			if (!parentFile.exists()) {
    				parentFile.mkdirs();
    			}
    		}
          	try {    
                dest.createNewFile(); 
                InputStream is = new FileInputStream(src);
                OutputStream fos = new FileOutputStream(dest);
               
                copyFileTo(is, fos);
            } catch (Exception e) {
                dest.delete();
                XLLog.d(TAG, "func copyFile, exception");
                e.printStackTrace();
                return isCopyFinished;
            }  
        }  
    	
    	isCopyFinished = dest.exists();
    	
    	return isCopyFinished;
    }
    
    /**
     * Copies in 1 KB chunks until read returns 0 or -1, then flushes and closes both streams, so
     * callers must not use them again. Returns true or throws.
     */
    public static boolean copyFileTo(InputStream is, OutputStream os) throws IOException {
    	byte[] buffer = new byte[1024];     
        int len = 0;     
        while ((len = is.read(buffer)) > 0) {     
            os.write(buffer, 0, len);     
        }     
        os.flush();     
        os.close();     
        is.close();
        
        return true;
    }

	/**
	 * get the md5 value of a file, return null if its not a file
	 * */
	public static String getFileMD5(File file) {
		String ret = null;
		if (file.isFile()) {
			MessageDigest digest;
			byte buffer[] = new byte[1024];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1)
					digest.update(buffer, 0, len);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				return ret;
			}
			ret = String.format("%032x", new BigInteger(1, digest.digest()));
		}

		return ret;
	}

	/**
	 * DOWNLOAD_DIR_TYPE has slashes on both sides so that simple string joins in the path helpers
	 * produce valid paths.
	 */
	private static final String DOWNLOAD_DIR_TYPE = "/download/";
	private static final String DOWNLOAD_SUB_PATH = "player_lib_zip";
}
