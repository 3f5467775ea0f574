package com.ixtavex.downloadprovider.commonutil;

/**
 * File name helpers.
 */
public class FileUtil {

    /**
     * The extension of a file name or path without the dot, e.g. "mp3" for "/a/b.c/song.mp3";
     * "" when the name has none.
     */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        // Only the part after the last '/' is searched, so a dot in a folder name is never taken
        // for an extension.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A trailing dot, as in "file.", gives "". A leading dot, as in ".nomedia", gives
        // "nomedia".
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }
}
