/*
 * Loads the files of one type under one parent path from the shared FileDB on a new background
 * thread, then posts the list to the caller's Handler as MSG_LOAD_ITEM_COMPLETE; loadItems itself
 * always returns null, so the result only arrives through that message.
 */
package com.ixtavex.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;

import java.util.List;

public class FileByTypeAndParentLoader implements IItemLoader{

    
    private static final long serialVersionUID = 1L;
    
    private int mType;
    private String mParent;
    
    public FileByTypeAndParentLoader(int type,String parent){
        mType = type;
        mParent = parent;
    }
    
    @Override
    public List<XLFile> loadItems(final Handler handler) {
        new Thread() {

            public void run() {
                FileDB db = FileDB.getInstance();
                List<XLFile> list = db.loadFileByTypeAndParent(mType, mParent);
                handler.obtainMessage(IItemLoader.MSG_LOAD_ITEM_COMPLETE, list).sendToTarget();
            }
        }.start();
        return null;
    }
    
    public String getParent() {
        return mParent;
    }
    
    /**
     * The location is ignored here; type and parent alone select the rows.
     */
    @Override
    public void setLocation(int location) {
        
    }
}
