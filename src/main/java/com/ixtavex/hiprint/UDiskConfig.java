/*
 * Holds process-wide settings for a storage device reached over Wi-Fi and for local storage: the
 * mount mode, category folder paths, space queries and a small preferences store. Callers get the
 * single instance through getInstance and must call setContext before any method that reads
 * resources or preferences. Every remote query and the WebDAV root depend on the mount mode being
 * MOUNT_WIFI. Remote figures come from WebParameterManage's storage API, and parseSize turns each
 * size string into bytes. The asyn* methods fetch on a new thread and post results back through
 * mHandler, while getUdiskSpace blocks its caller.
 */
package com.ixtavex.hiprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SysInfo;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.SDCardUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UDiskConfig {
	public static final int MOUNT_NONE = 0;
	public static final int MOUNT_WIFI = 1;
	public static final String Host = com.dm.NetWork.UDiskHost.URL;
	/**
	 * Root returned by getUdiskRootPath in Wi-Fi mode; the getUdiskPath overloads append volume
	 * and folder names to it.
	 */
	public static final String WebdavPath = "/webdav/";
	private String mLocalRootPath;
	private Context mContext;
	/**
	 * Starts as MOUNT_NONE, so remote queries return false or null until setMountMode switches it
	 * to MOUNT_WIFI.
	 */
	private int mUdiskMountMode = MOUNT_NONE;
	private String mUdiskMountPath;
	private static final String TAG = UDiskConfig.class.getSimpleName();
	private static UDiskConfig mConfig;
	/**
	 * Null until a successful asynGetUdiskStorageList, which replaces the whole list rather than
	 * adding to it.
	 */
	private	List<UdiskStorageInfo> mUdiskStorageList ;
	public static final String PROFILE_NAME = "UDiskConfig.Profile";
	public static final String SHOW_FILE_OPERATION_SUCCEED = "ShowFileOperationSucceed";
	public static final String SHOW_NOTIFY_CONFIG = "ShowNotify";
	/**
	 * Created in getInstance around mListener; worker threads post listener callbacks through it
	 * instead of calling listeners directly.
	 */
	private HandlerUtil.StaticHandler mHandler;
	
	/**
	 * Handles no messages, since the handler here only runs posted Runnables.
	 */
	private HandlerUtil.MessageListener mListener = new HandlerUtil.MessageListener(){

		@Override
		public void handleMessage(Message msg) {

		}
		
	};
	
	/**
	 * Byte counts that start at zero, so the summing loops can add into a freshly created
	 * instance.
	 */
	public class SpaceInfo{
		public long used = 0;
		public long free = 0;
		public long total = 0;

		SpaceInfo(){
		}
	}

	/**
	 * One entry per storage volume the device reports; name is the volume name that getUdiskPath
	 * inserts into remote paths.
	 */
	public class UdiskStorageInfo extends SpaceInfo{
		public String name = "";

		UdiskStorageInfo(){
			super();
		}
	}
	
	private UDiskConfig(){
		
	}
	
	/**
	 * Lazily creates the singleton and its handler on the first call, with no locking.
	 */
	public static UDiskConfig getInstance(){
		if(null == mConfig){
			mConfig = new UDiskConfig();
			mConfig.mHandler = new HandlerUtil.StaticHandler(mConfig.mListener);
		}
		return mConfig;
	}
	
	public void setContext(Context context){
		mContext = context;
	}
	
	public void setMountMode(int mode){
		mUdiskMountMode = mode;
	}
	
	public int getMountMode(){
		return mUdiskMountMode;
	}
	
	public void setUdiskMountPath(String path){
		mUdiskMountPath = path;
	}

	/**
	 * Maps a category to a localized folder name from string resources. Any category other than
	 * picture, music, video and book gets the shared "other" name. mContext is dereferenced, so
	 * setContext must come first.
	 */
	public String getLocalFolderName(XLFileTypeUtil.EFileCategoryType category) {
		Resources res = mContext.getResources();

		String result = "";
		switch (category) {
		case E_PICTURE_CATEGORY:// 图片
			result = res.getString(R.string.fileexplore_default_folder_picture);
			break;

		case E_MUSIC_CATEGORY:// 音乐
			result = res.getString(R.string.fileexplore_default_folder_music);
			break;

		case E_VIDEO_CATEGORY:// 视频
			result = res.getString(R.string.fileexplore_default_folder_video);
			break;

		case E_BOOK_CATEGORY:// 文档
			result = res.getString(R.string.fileexplore_default_folder_book);
			break;

		default:
			result = res.getString(R.string.fileexplore_default_folder_other);
			break;
		}

		return result;
	}
	
	/**
	 * Remote folders reuse the local folder names, so a category maps to the same folder name on
	 * both sides.
	 */
	public String getUdiskFolderName(XLFileTypeUtil.EFileCategoryType category){
		return getLocalFolderName(category);
	}
	
	public void setLocalRootPath(String path){
		mLocalRootPath = path;
	}
	
	/**
	 * Uses the secondary SD card only when SDCardUtil reports a non-empty path for it and the API
	 * level is below 19. For example, on API 21 this returns the primary card even when a
	 * secondary card exists.
	 */
	public String getLocalRootPath(){
		String root = SDCardUtil.getSlaveSDCard(); 
		if(root.length() > 0 && Build.VERSION.SDK_INT < 19)
			return root;
		return SDCardUtil.getPrimarySDCard();
	}
	
	/**
	 * Not in Wi-Fi mode the root is an empty string, so paths built from it start directly with
	 * the volume or folder name.
	 */
	public String getUdiskRootPath(){
		if(getInstance().getMountMode() == MOUNT_WIFI)
			return WebdavPath;
		else
			return "";
	}
	
	public String getWifiMountPath(){
		return WebdavPath;
	}
	
	public String getLocalPath(XLFileTypeUtil.EFileCategoryType category) {
		 return getLocalRootPath() +
				 getLocalFolderName(category);
	}

	/**
	 * Joins root, volume name, "/" and folder. In Wi-Fi mode a volume "sda1" and folder "Music"
	 * give "/webdav/sda1/Music". The null branch returns only the root.
	 */
	public String getUdiskPath(UdiskStorageInfo udiskStorageInfo, XLFileTypeUtil.EFileCategoryType category){
		String result = null;
		String subFolder = getUdiskFolderName(category);
		if(subFolder != null){
			result = getUdiskRootPath()    
					+ udiskStorageInfo.name  +"/" 
					+ subFolder;	
		}else{
			result = getUdiskRootPath();
		}
		return result;
	}
	
	/**
	 * Puts no volume segment in the path and places "/" before the folder. A folder "Music" gives
	 * "/webdav//Music" in Wi-Fi mode and "/Music" otherwise.
	 */
	public String getUdiskPath(XLFileTypeUtil.EFileCategoryType category){
		String result = null;
		String subFolder = getUdiskFolderName(category);
		if(subFolder != null){
			result = getUdiskRootPath()    
					+ "/"+subFolder ; 

		}else{
			result = getUdiskRootPath();
		}
		return result;
	}

	/**
	 * Builds the same path as the UdiskStorageInfo overload but takes the volume name directly.
	 */
	public String getUdiskPath(XLFileTypeUtil.EFileCategoryType category, String uDiskName){
		String result = null;
		String subFolder = getUdiskFolderName(category);
		if(subFolder != null){
			result = getUdiskRootPath()
					+ uDiskName   +"/"
					+ subFolder ;
		}else{
			result = getUdiskRootPath();
		}
		return result;

	}

	public List<UdiskStorageInfo> getUdiskStorageList(){
		return mUdiskStorageList;
	}
	
	/**
	 * Returns false and starts nothing outside Wi-Fi mode, and the listener is then never called.
	 * Otherwise it returns true. The listener later receives the published list, or null when the
	 * request fails or no section list comes back.
	 */
	public boolean asynGetUdiskStorageList(final OnGetStorageInfoListener pListener){
		boolean result = true;
		int mode = getMountMode();
		if(mode == MOUNT_WIFI){  			
			new Thread(){

				@Override
				public void run() {
					final SpaceInfo space = new SpaceInfo();
					boolean getOK = false;
					WebParameterManage webParameterManage = new WebParameterManage(UDiskConfig.Host);
	                boolean ret = webParameterManage.getParameterFromWeb(SysInfo.WEB_PARA_API_STORAGE);
	                if (ret) {
	                   // Get udisk Storage List
	                	// Filled here and published when complete: two requests at once (folder
	                	// set-up, a volume row) would otherwise add into one list.
	                	List<UdiskStorageInfo> udiskStorageList = new ArrayList<UdiskStorageInfo>();
	                	List<StorageSection> storageList = webParameterManage.getStorageSectionList();
	                	System.out.println("storageList:"+(storageList == null ? null : storageList.size()));
	                	if (storageList != null) {
	                        for (StorageSection section : storageList) {
	                        	UdiskStorageInfo udiskStorageInfo = new UdiskStorageInfo();
	                        	udiskStorageInfo.name = section.volume;
	                        	// Adding into fresh zeroed fields means each entry holds only its
	                        	// own section's sizes.
	                        	udiskStorageInfo.total +=  parseSize(section.total);
	                            udiskStorageInfo.used +=  parseSize(section.used);
	                            udiskStorageInfo.free +=  parseSize(section.free);
	                            if(!udiskStorageList.contains(udiskStorageInfo)){
	                            	udiskStorageList.add(udiskStorageInfo); 
	                            	System.out.println("storageList mUdiskStorageList:"+storageList.size());
	                            }
	                        }	
	                        mUdiskStorageList = udiskStorageList;
	                        System.out.println("total = " + space.total + ", used = " + space.used + ", free = " + space.free);
	                        getOK = true;
	                	}
	                }
	                if(pListener != null)
	                {
	                	if(getOK){
	                		 mHandler.post(new Runnable(){
	     						@Override
	     						public void run() {
	     							// Reads the field when the Runnable runs, not when it was
	     							// posted; if another fetch published a list in between, the
	     							// listener sees that newer list.
	     							pListener.onGetStorage(mUdiskStorageList);
	     						}
	     						
	     					});
	                	}else{
	                		 mHandler.post(new Runnable(){
	     						@Override
	     						public void run() {
	     							pListener.onGetStorage(null);
	     						}
	     						
	     					});
	                	}
	                }
				}
				
			}.start();
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Sends the same storage request as asynGetUdiskStorageList but sums every section into one
	 * SpaceInfo. Returns false and starts nothing outside Wi-Fi mode. Otherwise the listener
	 * receives the totals, or null when the request or section list fails.
	 */
	public boolean asynGetUdiskSpace(final OnGetSpaceInfoListener pListener){
		boolean result = true;
		int mode = getMountMode();
		if(mode == MOUNT_WIFI){  			
			new Thread(){

				@Override
				public void run() {
					final SpaceInfo space = new SpaceInfo();
					boolean getOK = false;
					WebParameterManage webParameterManage = new WebParameterManage(UDiskConfig.Host);
	                boolean ret = webParameterManage.getParameterFromWeb(SysInfo.WEB_PARA_API_STORAGE);
	                if (ret) {
	                   	// calculate total space, used space, free space
	                	List<StorageSection> storageList = webParameterManage.getStorageSectionList();
	                	if (storageList != null) {
	                        for (StorageSection section : storageList) {
	                            space.total += parseSize(section.total);
	                            space.used += parseSize(section.used);
	                            space.free += parseSize(section.free);
	                        }
	                        System.out.println("total = " + space.total + ", used = " + space.used + ", free = " + space.free);
	                        getOK = true;
	                	}
	                }
	                if(pListener != null)
	                {
	                	if(getOK){
	                		 mHandler.post(new Runnable(){
	     						@Override
	     						public void run() {
	     							pListener.onGetSpace(space);
	     						}
	     						
	     					});
	                	}else{
	                		 mHandler.post(new Runnable(){
	     						@Override
	     						public void run() {
	     							pListener.onGetSpace(null);
	     						}
	     						
	     					});
	                	}
	                }
				}
				
			}.start();
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Upper-cases the string, then picks the multiplier by suffix: "K" gives 1024, "MB" gives
	 * 1024², "GB" gives 1024³. Anything else is parsed after every "B" is removed. For example,
	 * "1.5gb" becomes "1.5GB", which gives 1.5 × 1073741824 = 1610612736, and "512b" gives 512. A
	 * null string throws, and so does a non-numeric remainder.
	 */
	private long parseSize(String pSize){
		pSize = pSize.toUpperCase();
		long result = 0;
		if(pSize.endsWith("K")){
			result = (long)(1024 * Double.parseDouble(pSize.replace("K","")));
		}else if(pSize.endsWith("MB")){
			result = (long)(1024 * 1024 * Double.parseDouble(pSize.replace("MB","")));
		}else if(pSize.endsWith("GB")){
			result = (long)(1024 * 1024 * 1024 * Double.parseDouble(pSize.replace("GB","")));
		}else{
			result = (long)Double.parseDouble(pSize.replace("B",""));
		}

		return result;
	}
	
	/**
	 * Blocking counterpart of asynGetUdiskSpace: the web request runs on the calling thread. It
	 * returns the sum over all sections, or null outside Wi-Fi mode, on a failed request or when
	 * no section list comes back.
	 */
	public SpaceInfo getUdiskSpace(){
		int mode = getMountMode();
		if(mode == MOUNT_WIFI) {
			WebParameterManage webParameterManage = new WebParameterManage(UDiskConfig.Host);
            boolean ret = webParameterManage.getParameterFromWeb(SysInfo.WEB_PARA_API_STORAGE);
            if (ret) {
            	List<StorageSection> storageList = webParameterManage.getStorageSectionList();
            	if (storageList != null) {
            		SpaceInfo space = new SpaceInfo();
                    for (StorageSection section : storageList) {
                        space.total += parseSize(section.total);
                        space.used += parseSize(section.used);
                        space.free += parseSize(section.free);
                    }
                    Log.d(TAG, "total = " + space.total + ", used = " + space.used + ", free = " + space.free);
                    return space;
            	}
            }
		}
		return null;
	}
	/**
	 * Adds each section to the running totals until a volume equals diskName, then overwrites them
	 * with that section alone and stops. With sections A (total 10) and B (total 20) and diskName
	 * "B", total goes to 10, then 30, then is set to 20. If no volume matches, the result is the
	 * sum over all sections. diskName must be non-null.
	 */
	public SpaceInfo getUdiskSpace(String diskName){
		int mode = getMountMode();
		if(mode == MOUNT_WIFI) {
			WebParameterManage webParameterManage = new WebParameterManage(UDiskConfig.Host);
            boolean ret = webParameterManage.getParameterFromWeb(SysInfo.WEB_PARA_API_STORAGE);
            if (ret) {
            	List<StorageSection> storageList = webParameterManage.getStorageSectionList();
            	if (storageList != null) {
            		SpaceInfo space = new SpaceInfo();
                    for (StorageSection section : storageList) {
                        space.total += parseSize(section.total);
                        space.used += parseSize(section.used);
                        space.free += parseSize(section.free);
                        if(diskName.equals(section.volume)){
                            space.total = parseSize(section.total);
                            space.used = parseSize(section.used);
                            space.free = parseSize(section.free);
                        	break;
                        }
                    }
                    Log.d(TAG, "diskname total = " + space.total + ", used = " + space.used + ", free = " + space.free);
                    return space;
            	}
            }
		}
		return null;
	}
	
	/**
	 * Sums total, used and available sizes over every path getAllSdcard reports; with no paths all
	 * three stay zero.
	 */
	public SpaceInfo getPhoneSpace(){
		SpaceInfo space = new SpaceInfo();
		List<String> paths = FileManagerUtil.getAllSdcard();
		for(String path : paths){
			long total = SDCardUtil.getTotalSizeOf(path);
			space.total += total;
			long used = SDCardUtil.getUsedSizeOf(path);
			space.used += used;
			long free = SDCardUtil.getAvailableSizeOf(path);
			space.free += free;
			Log.d(TAG, "path: " + path + ", total: " + total + ", used: " + used + ", free: " + free);
		}
		return space;
	}
	
	/**
	 * mkdir creates only this last level, so the local root must already exist; the path is
	 * returned whether or not creation succeeded.
	 */
	public String getCachePath(){
		File file = new File(getLocalRootPath(), ".adlite-cache");
		if(!file.exists()){
			file.mkdir();
		}
		return file.getPath();
	}

	/**
	 * Reads per-type space for the given location from FileDB on a new thread and posts the list
	 * to the listener. No mount-mode check is made here, and listener must be non-null.
	 */
	public void asynGetFileSpaceInfo(final int location, final OnFileSpaceInfoListener listener){
		new Thread(){

			@Override
			public void run() {
				
					final List<FileDB.FileTypeSpaceInfo> info = FileDB.getInstance().getSpaceInfo(location);
					System.out.println("ttt "+":"+info.size());
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							listener.onInfo(info);
						}
						
					});
		           				
			}
			
		}.start();
	}
	
	public static interface OnGetStorageInfoListener{
			void onGetStorage(List<UdiskStorageInfo> storageList);
	}
	
	public static interface OnGetSpaceInfoListener{
		void onGetSpace(SpaceInfo space);
	}
	
	public static interface OnFileSpaceInfoListener{
		void onInfo(List<FileDB.FileTypeSpaceInfo> info);
	}
	
	/**
	 * Values live in the private preferences file named PROFILE_NAME, which needs mContext from
	 * setContext.
	 */
	public int getInt(String key, int dlt) {
		SharedPreferences preferences =
				mContext.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(key, dlt);
	}

	/**
	 * commit writes synchronously and blocks the caller until the value is saved.
	 */
	public void setInt(String key, int val) {
		SharedPreferences preferences =
				mContext.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public String getString(String key, String strDefault) {
		SharedPreferences preferences =
				mContext.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, strDefault);
	}

	/**
	 * Same private file and synchronous commit as setInt, for string values.
	 */
	public void setString(String key, String str) {
		SharedPreferences preferences =
				mContext.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, str);
		editor.commit();
	}
	
}
