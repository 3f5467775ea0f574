/*
 * Serializable record of one file category: icon id, display name, file count and category enum.
 * Lists of these come from FileDB.getFileTypeItems() and reach listeners through onStop.
 */
package com.ixtavex.downloadprovider.filemanager.model;

import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;

import java.io.Serializable;

/**
 * 文件类型分类 {@link XLFileTypeUtil.EFileCategoryType}
 */
public class FileTypeGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mIcon = -1;
    
    public String mName;
    public int mCount = 0;
    public XLFileTypeUtil.EFileCategoryType mType;

    public FileTypeGroup(int icon, String name, int count, XLFileTypeUtil.EFileCategoryType category) {
        mIcon = icon;
        mName = name;
        mCount = count;
        mType = category;
    }
}
