/*
 * Loads the directories recorded for one type from FileDB on a background thread and posts them to
 * the Handler; the message obj is a list of XLDir rather than XLFile, and loadItems always returns
 * null.
 */
package com.ixtavex.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.XLDir;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;

import java.util.List;

public class TypedDirLoader implements IItemLoader{

    private int mType;
    private static final long serialVersionUID = 1L;

    public TypedDirLoader(int type){
        mType = type;
    }
    
    @Override
    public List<XLFile> loadItems(final Handler handler) {
        new Thread() {

            public void run() {
                FileDB db = FileDB.getInstance();
                List<XLDir> list = db.loadDirectories(mType);
                handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, list).sendToTarget();
            }
        }.start();
        return null;
    }

    /**
     * Location has no effect on this loader.
     */
    @Override
    public void setLocation(int location) {
        
    }
}
