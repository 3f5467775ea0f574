/*
 * Abstract base giving list items a selection flag and a shared sort order; it declares
 * Comparable<XLFile> for subclasses to implement.
 */
package com.ixtavex.downloadprovider.filemanager.model;

/**
 * File, Path都需要继承本类，记录列表项的选中状态
 */
public abstract class SelectableItem implements Comparable<XLFile> {

    public static enum SortBy {
        SORT_BY_NAME_ASC, SORT_BY_NAME_DES, SORT_BY_TIME_ASC, SORT_BY_TIME_DES
    }

    
    /**
     * Static, so one sort order applies to every item at once.
     */
    public static SortBy mSortBy = SortBy.SORT_BY_NAME_ASC;

    public boolean selected = false;

}
