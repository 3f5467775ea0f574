/*
 * Callback contract for file additions, deletions and renames, each given as XLFile objects.
 */
package com.ixtavex.downloadprovider.filemanager.model;

/**
 * 所有文件的变化都会通知本接口监听者
 */
public interface OnFileSystemChangeListener {

    public abstract void onAdd(XLFile file);

    public abstract void onDelete(XLFile file);

    public abstract void onRename(XLFile oldFile, XLFile newFile);
}
