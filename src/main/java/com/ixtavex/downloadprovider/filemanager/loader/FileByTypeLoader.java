/*
 * Loads every file of one category from FileDB on a fresh thread, ordered by name from the
 * location set beforehand, and posts the list to the given Handler as MSG_LOAD_ITEM_COMPLETE while
 * loadItems returns null at once.
 */
package com.ixtavex.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;

import java.util.List;

public class FileByTypeLoader implements IItemLoader {

    private XLFileTypeUtil.EFileCategoryType mFileType;
    private static final long serialVersionUID = 1L;
    private int mLocation = 0;

    /**
     * Has to be set before loadItems to affect a query, since the loader thread reads mLocation
     * only when it runs.
     */
    @Override
    public void setLocation(int location) {
        mLocation = location;
        
    }
    public FileByTypeLoader(XLFileTypeUtil.EFileCategoryType type) {
        mFileType = type;
    }
    
    
    @Override
    public List<XLFile> loadItems(final Handler handler) {
        new Thread() {
            private FileDB mDb;


            @Override
            public void run() {
                mDb = FileDB.getInstance();
                // The category reaches FileDB as its enum ordinal rather than the enum value.
                List<XLFile> list = mDb.loadFileByType(mFileType.ordinal(), "NAME", true, mLocation);
                System.out.println("load 22 size:" + list.size());
                handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, list).sendToTarget();
            }
        }.start();
        return null;
    }
}
