/*
 * Small static helpers: a notification id counter, a foreground check, local-versus-remote path
 * classification, size formatting, and recursive file deletion and size measurement. Only
 * isAppForeground uses the instance, whose context is taken from BrothersApplication on first use.
 */
package com.ixtavex.hiprint;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class Util {
	private static final String TAG = Util.class.getSimpleName();
	private Util(){
		
	}
	/**
	 * Ids start at 1000 and grow by one per call, with no locking.
	 */
	private static int notifyId = 1000;
	private Context mContext;
	private static Util mInstance = null;
	
	public static Util getInstance(){
		if(null == mInstance){
			mInstance = new Util();
			mInstance.mContext = BrothersApplication.sApplication;
		}
		return mInstance;
	}
	
	public static int generateNotificationId(){
		return notifyId++;
	}
	
	public boolean isAppForeground(){
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry is checked, since getRunningTasks lists the most recently active
		// task first.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100); 
		boolean isTop = false;
		String MY_PKG_NAME = "com.example.udisk";

		if(list.size()>0) {
		    ActivityManager.RunningTaskInfo info =list.get(0);
		    if(info.topActivity.getPackageName().equals(MY_PKG_NAME)) {
		        //处于前台
		    	isTop = true;
		    }
		}
		return isTop;
	}
	
	public static int UNCPath2Location(String path){
		// 0: local file, 1: file on the U-disk over wifi
		int result = 0;
		
		if(path.startsWith("http://"))
			result = 1;
		
		return result;
	}
	
	/**
	 * Truncates to whole megabytes first and switches to gigabytes at 1000 MB. For example,
	 * 1,048,576,000 bytes is 1000 MB and prints "1.0GB", while 999 MB prints "999MB". Locale.CHINA
	 * fixes "." as the decimal separator.
	 */
	public static String formatSize( long size )
    {
        long size_m = size / 1024 / 1024 ;
        String strSize = "";
        if( size_m >= 1000 )
        {
            float size_g = (float)size_m / (float)1024 ;
            strSize = String.format( Locale.CHINA, "%.1fGB", size_g );
        }
        else
            strSize = String.valueOf( size_m ) + "MB";

        return strSize;
    }
	
	/**
	 * Deletes files at every depth but leaves every directory, including the one passed in, in
	 * place.
	 */
	public static void deleteFilesByDirectory(File directory) {  
        if (directory != null && directory.exists() && directory.isDirectory()) {  
            for (File item : directory.listFiles()) {  
                if(item.isDirectory()){
                	deleteFilesByDirectory(item); 
                }else{
                	item.delete();
                }  
            }  
        }  
    }  
	
	/**
	 * listFiles returns null for unreadable directories, which then count as 0.
	 */
	public static long getFileSize(File file) {   
        long size = 0;    
        if(file.isDirectory()) {
	        File[] files = file.listFiles();   
	        for (File f : files == null ? new File[0] : files){   
	            size += getFileSize(f);      
	        }
        }else{
        	size = file.length();
        }
        return size;   
    }
	  
}
