/*
 * Directory entry for display: extends XLFile with a child count and an SD-card flag. When mPath
 * names a directory on disk, parent lookup defers to XLFile and getDirPath() returns mPath.
 * Otherwise mPath is treated as a file inside the directory, so the parent comes from two levels
 * up and the directory path is the text through the last slash.
 */
package com.ixtavex.downloadprovider.filemanager.model;

import java.io.File;

/**
 * {@link XLFile} 不带子目录的文件夹，作为界面显示对象
 */
public class XLDir extends XLFile {

    public boolean mIsSDCardPath = false;
    public int mCount;//文件夹下面子文件的个数

    public static final String[] PHOTO_DIR_NAMES = new String[] {
            "camera",
            "picture",
            "screenshot"
    };


    public XLDir() {}

    @Override
    public XLFile initByFilePath(String filePath) {

        return super.initByFilePath(filePath);

    }

    public String toString() {
        return new StringBuilder(super.toString()).append(" count:").append(mCount).toString();
    }

    /**
     * 合并设置文件在本层级目录的名字
     */
    @Override
    public void setPath(String parent, String name) {
        // Adds a slash only when missing: ("/sdcard", "a") and ("/sdcard/", "a") both give
        // "/sdcard/a".
        if (parent.endsWith("/")) {
            mPath = parent + name;
        } else {
            mPath = parent + "/" + name;
        }
    }

    /**
     * 根据目录路径实例，返回他父目录的路径实例
     */
    @Override
    public String getParent() {
        // isDirectory() checks the live filesystem, so the branch depends on what exists on disk
        // at call time.
        File f = new File(mPath);
        String result = "";
        if (f.isDirectory()) {
            result = super.getParent();
        } else {
            // Two steps up from a file path: "/sdcard/DCIM/a.jpg" goes to "/sdcard/DCIM", then
            // "/sdcard", and gives "/sdcard/".
            f = f.getParentFile();
            f = f.getParentFile();
            if (f != null) {
                result = f.getAbsolutePath();
                if (!result.endsWith("/")) {
                    result += "/";
                }
            } else {
                // Reached when the second step has no parent, as for "/a.jpg", which goes to "/"
                // and then null.
                result = "/";
            }
        }

        return result;
    }

    @Override
    public String getDirPath() {
        // For a file path, keeps the text through the last slash: "/sdcard/DCIM/a.jpg" gives
        // "/sdcard/DCIM/". A path with no slash gives "".
        if (mPath == null) {
            return null;
        }

        File f = new File(mPath);
        if (f.isDirectory()) {
            return mPath;
        } else {
            return mPath.substring(0, mPath.lastIndexOf("/") + 1);
        }
    }

}
