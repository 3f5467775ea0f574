/*
 * Walks the given local paths, or the U-disk's WebDAV tree when the paths are null, and makes an
 * XLFile for each file of a recognised category. Each found file is posted as MSG_FIND_FILE and
 * added to a per-location batch. At 100 files, and once at the end of a walk, the batch is written
 * with FileDB.insertAll, posted as MSG_CACHE_TO_DB and cleared. The walk runs on the caller's
 * thread. cancel() sets a flag that is checked at every path visited and before each cache step.
 */
package com.ixtavex.downloadprovider.filemanager.model;

import android.os.Handler;
import android.util.Log;

import com.norvinia.util.FileInfoUtils;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hiprint.UDiskConfig;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDCardScanner {

    /**
     * MSG_FIND_FILE carries the new XLFile in obj; the two finish codes carry no data and are
     * posted at the end of startScan() and startScanUdisk().
     */
    public static final int MSG_FIND_FILE = HandlerUtil.generateId();
    public static final int MSG_SDCARD_SCAN_FINISH = HandlerUtil.generateId();
    public static final int MSG_UDISK_SCAN_FINISH = HandlerUtil.generateId();

    private static final String TAG = SDCardScanner.class.getSimpleName();

    /**
     * Separate batches for local and U-disk files, so each flush holds a single location and keeps
     * its own flush count.
     */
    private CacheInfo mLocalInfo = new CacheInfo();
    private CacheInfo mUdiskInfo = new CacheInfo();
    /**
     * Visited paths; only presence matters. With scanPaths ["/sdcard", "/sdcard/DCIM"], the walk
     * of "/sdcard" already marks "/sdcard/DCIM", so the second root is skipped.
     */
    private Map<String, Object> mScannedPath;
    private Filter mFilter = new Filter();
    private boolean mCanceled = false;
    private Handler mListener;
    private List<String> mScanPaths;
    private boolean mIgnoreHideFiles;
    private FileDB mDb;
    private PathScanner mPathScanner;

    public SDCardScanner(Handler listener, List<String> scanPaths, boolean ignoreHideFiles, FileDB db) {

        mScannedPath = new HashMap<String, Object>();
        mListener = listener;
        mScanPaths = scanPaths;
        mIgnoreHideFiles = ignoreHideFiles;
        mDb = db;

        mPathScanner = new PathScanner();
        // The no-argument init() adds no folders, so Filter's cache-folder test finds nothing here
        // and only the hidden-name and temp-extension tests reject entries.
        mPathScanner.init();
    }

    /**
     * The local walk always uses location 0. With 250 files, flushes 1 and 2 hold 100 each and the
     * final flush 3 holds 50. With exactly 200 files, the final flush is empty. The finish message
     * is posted even after a cancel, though the final flush is then skipped.
     */
    public void startScan() {
        if (mScanPaths != null) {
            for (String path : mScanPaths) {
                getSubFiles(path, 0);
            }

            cacheToDB(mLocalInfo, null, true);

            if (mListener != null) {
                mListener.obtainMessage(MSG_SDCARD_SCAN_FINISH).sendToTarget();
            }
        } else {
            startScanUdisk();
        }
    }


    /**
     * The WebDAV tree is listed and flushed only when UDiskConfig reports MOUNT_WIFI; in any other
     * mode only the finish message is posted.
     */
    public void startScanUdisk() {
        int mountMode;

        XLLog.d(TAG, "startScanUdisk()");

        // 获取挂载模式
        mountMode = UDiskConfig.getInstance().getMountMode();
        if (mountMode == UDiskConfig.MOUNT_WIFI) {
            // 以开放模式挂载时扫描webdav目录
            getSubFilesFromUdisk("/webdav/");

            cacheToDB(mUdiskInfo, null, true);
        }

        if (mListener != null) {
            mListener.obtainMessage(MSG_UDISK_SCAN_FINISH).sendToTarget();
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    public void getSubFilesFromUdisk(String path) {
        if (mCanceled) {
            return;
        }

        // The path is appended to UDiskConfig.Host and the whole URL is encoded before listing.
        String url = UDiskConfig.Host + path;

        // A new Sardine client is created for each directory listed.
        Sardine sardine = SardineFactory.begin();

        // 进行url编码操作，避免路径中的汉字产生错误
        url = FileInfoUtils.encodeUri(url);

        // Any exception from the listing leaves resources null, and this directory is then dropped
        // after an error log.
        List<DavResource> resources = null;
        try {
            Log.d(TAG, "Ls url = " + url);
            resources = sardine.list(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resources == null) {
            Log.e(TAG, "ls error!");
            return;
        }

        XLFileTypeUtil.EFileCategoryType type = XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY;
        String displayName = null;
        int index = 0;
        // 列表中第一项为目录自身，跳过
        for (DavResource resource : resources) {
            if (index == 0) {
                index++;
                continue;
            }
            index++;
            if (resource.isDirectory()) {
                Log.d(TAG, "find directory: " + resource.getPath());
                // Recurses with the path the server reports, which goes back through the Host
                // prefix. Unlike the local walk, no visited set is kept here.
                getSubFilesFromUdisk(resource.getPath());
            } else {
                displayName = resource.getName();
                type = XLFileTypeUtil.getFileCategoryTypeByName(displayName);
                // Hidden names, dropped only when mIgnoreHideFiles, and names of unrecognised
                // category are not cached or posted.
                if (mIgnoreHideFiles && displayName.startsWith(".")) {
                    continue;
                }
                if (type == XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY) {
                    continue;
                }
                XLFile mediaFile = new XLFile();
                mediaFile.mPath = resource.getPath();
                mediaFile.mSize = resource.getContentLength();
                // 0 when the server reports no modified date.
                mediaFile.mLastModify = resource.getModified() != null
                        ? resource.getModified().getTime() : 0;
                mediaFile.mType = type;
                // Location 1 marks U-disk files, the location FileManagerFace clears for its
                // U-disk thread.
                mediaFile.mLocation = 1;

                cacheToDB(mUdiskInfo, mediaFile, false);
                if (mListener != null) {
                    mListener.obtainMessage(MSG_FIND_FILE, mediaFile).sendToTarget();
                }
            }
        }
    }

    private void getSubFiles(String path, int location) {
        if (mCanceled) {
            return;
        }

        // Marked before descending, so a path reached twice is handled only once.
        if (mScannedPath.get(path) != null) {
            return;
        }
        mScannedPath.put(path, 1);

        File file = new File(path);
        if (file.isDirectory()) {
            // With mIgnoreHideFiles set, a directory holding a regular file named ".nomedia" is
            // skipped with all its contents; a directory named ".nomedia" does not count.
            File nomedia = new File(buildPath(path) + ".nomedia");
            if (mIgnoreHideFiles && nomedia.exists() && !nomedia.isDirectory()) {
                return;
            }

            File[] subfiles = file.listFiles(mFilter);
            if (subfiles != null) {
                for (File f : subfiles) {
                    getSubFiles(f.getAbsolutePath(), location);
                }
            }


        } else {
            if (mIgnoreHideFiles && file.getName().startsWith(".")) {
                return;
            }
            // Covers a listed child that is gone by the time it is visited, and a root path that
            // never existed, since that root is not a directory either.
            if (!file.exists()) {
                return;
            }

            // Only files whose name maps to a category other than E_OTHER_CATEGORY are kept.
            XLFileTypeUtil.EFileCategoryType type = XLFileTypeUtil.getFileCategoryTypeByName(path);
            if (type != XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY) {
                XLFile absFile = new XLFile();
                absFile.mPath = path;
                absFile.mSize = file.length();
                absFile.mLastModify = file.lastModified();
                absFile.mType = type;
                absFile.mLocation = location;

                if (location == 0) {
                    cacheToDB(mLocalInfo, absFile, false);
                } else {
                    cacheToDB(mUdiskInfo, absFile, false);
                }

                if (mListener != null) {
                    mListener.obtainMessage(MSG_FIND_FILE, absFile).sendToTarget();
                }
            }
        }
    }

    /**
     * Batches are cleared at every flush, so they never pass this size and the equality test in
     * cacheToDB is enough.
     */
    private static final int BATCH_CACHE_SIZE = 100;

    /**
     * mCacheTimes counts flushes in the current walk and is reset to 0 after the final flush.
     */
    private static class CacheInfo {
        List<XLFile> mBatch = new ArrayList<XLFile>();
        int mCacheTimes = 0;
    }

    /**
     * Does nothing once cancelled, so the file is neither batched nor written. A null file with
     * notifyScanEnd set flushes whatever remains, even an empty batch.
     */
    private void cacheToDB(CacheInfo cacheInfo, XLFile file, boolean notifyScanEnd) {
        if (mCanceled) {
            return;
        }

        if (file != null) {
            cacheInfo.mBatch.add(file);
        }
        if (notifyScanEnd) {
            cacheInfo.mCacheTimes++;
            notifyCacheToDB(cacheInfo);
            cacheInfo.mCacheTimes = 0;
        } else if (cacheInfo.mBatch.size() == BATCH_CACHE_SIZE) {
            cacheInfo.mCacheTimes++;
            notifyCacheToDB(cacheInfo);
        }

    }

    private void notifyCacheToDB(CacheInfo cacheInfo) {
        // Writes the batch with FileDB.insertAll, then posts MSG_CACHE_TO_DB with arg1 as the
        // flush number, arg2 as the batch size and obj as the copy.
        mDb.insertAll(cacheInfo.mBatch);
        // A copy is sent because mBatch is cleared right after posting, before the handler reads
        // the message.
        List<XLFile> batchCopy = new ArrayList<XLFile>();
        for (int i = 0; i < cacheInfo.mBatch.size(); i++) {
            batchCopy.add(cacheInfo.mBatch.get(i));
        }

        if (mListener != null) {
            mListener.obtainMessage(FileManagerFace.MSG_CACHE_TO_DB,
                    cacheInfo.mCacheTimes, cacheInfo.mBatch.size(), batchCopy).

                    sendToTarget();
        }
        XLLog.log(TAG, "filemanager -- cache to db: size:" + cacheInfo.mBatch.size());
        cacheInfo.mBatch.clear();
    }

    private String buildPath(String path) {
        // Ensures a trailing slash so that ".nomedia" forms a child path: "/sdcard/Music" gives
        // "/sdcard/Music/.nomedia".
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

    private class Filter implements FilenameFilter {
        /**
         * Applied to directories as well as files, so a rejected folder is never descended. The
         * temp-extension test lower-cases the name first.
         */
        public boolean accept(File dir, String filename) {
            if (mIgnoreHideFiles && filename.startsWith(".")) {
                return false;
            }
            if (mPathScanner.isThunderCacheFile(dir.getAbsolutePath() + File.separator + filename)) {
                return false;
            }
            if (mPathScanner.isThunderTempFile(filename.toLowerCase())) {
                return false;
            }

            return true;
        }
    }

}
