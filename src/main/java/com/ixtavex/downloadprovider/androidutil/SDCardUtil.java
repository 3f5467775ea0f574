package com.ixtavex.downloadprovider.androidutil;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The phone's storage cards and their sizes.
 */
public class SDCardUtil {

    /**
     * The primary (built-in) card's root with a trailing "/", e.g. "/storage/emulated/0/";
     * folder names are appended to it directly.
     */
    public static String getPrimarySDCard() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    /**
     * The secondary (removable) card's root with a trailing "/", taken from SECONDARY_STORAGE;
     * "" (never null) when the phone has none.
     */
    public static String getSlaveSDCard() {
        String env = System.getenv("SECONDARY_STORAGE");
        // Unset or empty means there is no secondary card.
        if (env == null || env.length() == 0) {
            return "";
        }
        // The variable may list several roots separated by ':'. The first one that is a readable
        // folder and is not the primary root is returned.
        for (String p : env.split(":")) {
            File f = new File(p);
            if (p.length() > 0 && f.isDirectory() && f.canRead()) {
                String path = f.getAbsolutePath();
                // A trailing "/" is added so the comparison with getPrimarySDCard() and the
                // appending of folder names both work.
                if (!path.endsWith("/")) {
                    path += "/";
                }
                // A root equal to the primary card is skipped, so the primary is never reported as
                // the secondary.
                if (!path.equals(getPrimarySDCard())) {
                    return path;
                }
            }
        }
        return "";
    }

    /** Size in bytes of the file system holding path; 0 when it cannot be read. */
    public static long getTotalSizeOf(String path) {
        StatFs fs = statFs(path);
        // The product is taken in long; for example, 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000 bytes, beyond int range. The *Long getters need API 18.
        return fs == null ? 0 : fs.getBlockCountLong() * fs.getBlockSizeLong();
    }

    /** Bytes free for apps on the file system holding path; 0 when it cannot be read. */
    public static long getAvailableSizeOf(String path) {
        StatFs fs = statFs(path);
        // Available blocks are those apps may use, which can be fewer than the free blocks.
        return fs == null ? 0 : fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
    }

    /** Total minus free bytes. */
    public static long getUsedSizeOf(String path) {
        StatFs fs = statFs(path);
        // Used is computed from free blocks, not available ones, so reserved blocks count as
        // unused. Used plus available can be less than total.
        return fs == null ? 0 : (fs.getBlockCountLong() - fs.getFreeBlocksLong()) * fs.getBlockSizeLong();
    }

    private static StatFs statFs(String path) {
        try {
            return new StatFs(path);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
