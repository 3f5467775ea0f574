/*
 * Unpacks a zip archive into a folder. Each entry is resolved against the output folder and
 * checked there before anything is written; folder entries are only created, and file entries are
 * streamed to disk and collected in the returned list.
 */
package com.ixtavex.downloadprovider.vod.libscomponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

    /**
     * Extracts every entry of zip under outDir, keeping the entries' folders, and returns the
     * files written (not the folders). Entries whose names would leave outDir are skipped.
     */
    public static ArrayList<File> upZipFile(File zip, String outDir) throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        File root = new File(outDir);
        // The trailing separator stops a sibling folder from passing the prefix test. With outDir
        // "/data/out", the path "/data/out2/a" does not start with "/data/out/".
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                // Canonical paths resolve "..", so an entry "../x" lands outside rootPath and is
                // skipped. An entry that resolves to outDir itself also fails, because rootPath
                // ends with a separator.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry may come before its folder's entry, or with no folder entry at all.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    // Copies in 16 KB chunks until read reports the end of the entry.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                files.add(target);
            }
        } finally {
            // This runs even when a copy throws. Files written before the failure stay on disk,
            // but the method returns no list.
            zipFile.close();
        }
        return files;
    }
}
