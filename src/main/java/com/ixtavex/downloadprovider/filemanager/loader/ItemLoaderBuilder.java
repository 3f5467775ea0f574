/*
 * Picks a loader for a file category: pictures get a loader limited to the given directory's path,
 * the other listed categories fall through to a plain by-type loader, and any other value yields
 * null.
 */
package com.ixtavex.downloadprovider.filemanager.loader;

import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.XLDir;

public class ItemLoaderBuilder {
    public static IItemLoader build(XLFileTypeUtil.EFileCategoryType type,XLDir dir){
        IItemLoader loader = null;
        switch(type){
            case E_OTHER_CATEGORY:
                
            case E_VIDEO_CATEGORY:
                
            case E_MUSIC_CATEGORY:
                
            case E_BOOK_CATEGORY:
                
            case E_SOFTWARE_CATEGORY:
                
            case E_ZIP_CATEGORY:
                
            case E_TORRENT_CATEGORY:
                loader = new FileByTypeLoader(type);
                break;
            // Only this branch reads dir, so dir may be null for every other category.
            case E_PICTURE_CATEGORY:
                loader = new FileByTypeAndParentLoader(type.ordinal(),dir.getDirPath());
                break;
            default:
                break;
        }
        
        return loader;
    }
}
