/*
 * Recursively collects every regular file under the given root paths as XLFile objects. The walk
 * skips names starting with '.', names ending in the temp extensions, and any folder registered in
 * filter. init(path) adds a fixed set of subfolder paths under one root to filter. The list grows
 * with each call and is never cleared. SDCardScanner uses only the two predicates.
 */
package com.ixtavex.downloadprovider.filemanager.model;

import android.text.TextUtils;

import com.ixtavex.downloadprovider.androidutil.HandlerUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class PathScanner {
    public static final int MSG_PATH_SCAN_COMPLETE = HandlerUtil.generateId();

    //这些文件夹仅仅用于缓存二进制文件，所以不管这里面有什么文件都不报给上层

    private final ArrayList<String> filter = new ArrayList<String>();

    /**
     * Matched against lower-cased names, so "a.TMP.cfg" is caught by ".tmp.cfg". The .cfg forms
     * are listed separately because "a.td.cfg" does not end with ".td".
     */
    private String[] tempFileExtensions = new String[]{
            ".td",
            ".td.cfg",
            ".tmp",
            ".tmp.cfg",};

    public ArrayList<String> getFilter() {
        return filter;
    }

    /**
     * Empty or null entries are skipped. Each root first adds its own cache folders to filter, and
     * then all files from all roots go into one flat list.
     */
    public List<XLFile> scanThunderDownload(List<String> sdcardPaths) {
        List<XLFile> files = new ArrayList<>();

        for (int i = 0; i < sdcardPaths.size(); i++) {
            String path = sdcardPaths.get(i);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            init(path);

            getSubFileList(new File(path), files);
        }
        return files;
    }

    public void init() {

    }

    /**
     * Adds a slash only when missing, so both "/sdcard/Thunder" and "/sdcard/Thunder/" give
     * "/sdcard/Thunder/Cache".
     */
    public void init(String thunderDirPath) {

        String sdcard = thunderDirPath;
        // 组合迅雷下载目录
        if (!sdcard.endsWith("/")) {
            sdcard += "/";
        }

        filter.add(sdcard + "ApkIconCache");
        filter.add(sdcard + "Cache");
        filter.add(sdcard + "push");
        filter.add(sdcard + "ScreentShort");
        filter.add(sdcard + "shake");
        filter.add(sdcard + "ThunderCrash");
        filter.add(sdcard + "xlshare");
    }


    private File[] getSubFileList(File f, List<XLFile> destlist) {
        File[] files = f.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String filename) {
                // The cache test joins the absolute parent and the child name. For root
                // "/sdcard/Thunder/", java.io.File drops the trailing slash, so the child "Cache"
                // becomes "/sdcard/Thunder/Cache" and equals the filter entry.
                if (!filename.startsWith(".")
                        && !isThunderTempFile(filename.toLowerCase())
                        && !isThunderCacheFile(dir.getAbsoluteFile() + File.separator + filename)
                        ) {
                    return true;
                }
                return false;
            }

        });

        // listFiles gives null when f is not a directory or cannot be read, and that branch of the
        // walk then ends.
        if (files == null) {
            return null;
        }

        for (File child : files) {
            if (child.isDirectory()) {
                getSubFileList(child, destlist);
            } else {
                XLFile file = new XLFile();
                file.initByFilePath(child.getAbsolutePath());
                destlist.add(file);
            }
        }

        return files;
    }

    public boolean isThunderTempFile(String filename) {
        for (int i = 0; i < tempFileExtensions.length; i++) {
            if (filename.endsWith(tempFileExtensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive string match against whole paths.
     */
    public boolean isThunderCacheFile(String filePath) {
        for (int i = 0; i < filter.size(); i++) {
            if (filter.get(i).equals(filePath)) {
                return true;
            }
        }
        return false;
    }
}
