package com.ixtavex.downloadprovider.filemanager.loader;

import android.os.Handler;

import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;

import java.io.Serializable;
import java.util.List;

/**
 并非所有的Item需要的Loader参数都一样，各有各的需要;暂定所有的Loader要求是必须Serializable的;
 all loader should implements serializable,because we will save loaders when we need load items.
 */
public interface IItemLoader extends Serializable{
    
    
    /**
     * Shared message id for every loader, so a handler cannot tell from the what field which
     * loader finished.
     */
    public static final int MSG_LOAD_ITEM_COMPLETE = HandlerUtil.generateId();
    public void setLocation(int location);
    /**
     * Implementations return null and post the list to the handler asynchronously.
     */
    public List<XLFile> loadItems(Handler handler);
   
    
}
