/*
 * Loads all pictures from FileDB on a background thread from the set location, splits them into
 * runs of consecutive files sharing a month and day, and posts the runs to the Handler. mThread
 * blocks overlapping loads: while one runs, further loadItems calls start nothing and post no
 * message of their own.
 */
package com.ixtavex.downloadprovider.filemanager.loader;

import android.os.Handler;
import android.util.Log;

import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PictureLoader implements IItemLoader {

    private static final long serialVersionUID = 1L;
    private int mLocation = 0;
    @Override
    public void setLocation(int location) {
        mLocation = location;
        
    }
    private Thread mThread = null;
    
    @Override
    public List<XLFile> loadItems(final Handler handler) {
        // A call made while a load is in flight is dropped, not queued, so its caller depends on
        // the pending message.
        if(mThread == null){
            mThread = new Thread() {
                private FileDB mDb;


                @Override
                public void run() {
                     mDb = FileDB.getInstance();
                     // LASTMODIFY is requested as the order key; the grouping below only merges
                     // adjacent files, so it relies on that order.
                     List<XLFile> list = mDb.loadFileByType(XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY.ordinal(), "LASTMODIFY", false, mLocation);
                     List<ArrayList<XLFile>> fileGroupList = new ArrayList<ArrayList<XLFile>>();
                     Calendar cal = null;
                     String lastDateStr = null;
                     ArrayList<XLFile> groupList = null;
                     cal = Calendar.getInstance();
                     // group consecutive pictures that share the same month/day
                     for(XLFile file:list){
                         // One Calendar in the default time zone is reused for every file and
                         // decides which day a timestamp falls on.
                         cal.setTimeInMillis(file.mLastModify);
                         int day = cal.get(Calendar.DAY_OF_MONTH);
                         int month = cal.get(Calendar.MONTH);
                         // The key holds month and day but no year; Calendar months start at 0, so
                         // a March file gives month 2 and a key beginning with 3.
                         String dateStr = "" + (month+1) + "月" + (day+1) + "日";
                         if(lastDateStr == null){
                             lastDateStr = dateStr;
                         }
                         
                         // True only for the first file, so an empty list leaves fileGroupList
                         // empty.
                         if(groupList == null){
                             groupList = new ArrayList<XLFile>();
                             fileGroupList.add(groupList);
                             Log.d("load", "add group");
                         }
                         
                         if(dateStr.equals(lastDateStr)){
                             groupList.add(file);
                         }else{
                             // groupList is never null here, so each date change opens a new
                             // group; keys A, A, B, A give three groups of sizes 2, 1 and 1.
                             if(groupList!=null){
                                 groupList = new ArrayList<XLFile>();
                                 fileGroupList.add(groupList);
                                 Log.d("load", "add group");
                             }
                             groupList.add(file);
                             lastDateStr = dateStr;
                         }
                     }
                     System.out.println("load 11 size:" + fileGroupList.size());
                     // The message obj is a list of groups, not a flat List of XLFile like the
                     // other loaders send.
                     // Cleared from the loader thread before the result is sent, so the next call,
                     // even one made on the result, can start a new load.
                     mThread = null;
                     handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, fileGroupList).sendToTarget();
                }
            };
            mThread.start();
        }
        
        return null;
    }

}
