/*
 * Runs file scans on background threads and passes their progress to registered listeners. scan()
 * and scanUdisk() each start a ScanThread. Either call returns early while the previous thread of
 * the same kind reports itself running. Unless FileDB already holds a cache and the scan is not
 * manual, the thread clears its location's cache and runs an SDCardScanner, over the given paths
 * or, with null paths, over the U-disk. It then reads category totals from FileDB. The thread and
 * the scanner post messages to mHandler, and mMessageListener hands each message to every listener
 * in mStatusListeners.
 */
package com.ixtavex.downloadprovider.filemanager.model;

import android.os.Message;

import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 文件管理Manager,提供外部访问接口
 */
public class FileManagerFace {

    /**
     * What-codes posted to mHandler; mMessageListener compares msg.what against these and
     * SDCardScanner.MSG_FIND_FILE to choose the listener callback.
     */
    public static final int MSG_SCANING = HandlerUtil.generateId();
    public static final int MSG_SCAN_START = HandlerUtil.generateId();
    public static final int MSG_SCAN_CANCEL = HandlerUtil.generateId();
    public static final int MSG_GROUP_FILE_BY_TYPE_COMLETE = HandlerUtil.generateId();
    public static final int MSG_CACHE_TO_DB = HandlerUtil.generateId();


    private final String TAG = getClass().getSimpleName();


    /**
     * Created during class initialisation; the constructor is private, so getInstance() hands out
     * only this object.
     */
    private static FileManagerFace mInstance = new FileManagerFace();

    public static FileManagerFace getInstance() {
        return mInstance;
    }


    /**
     * Each reference is replaced on every accepted start. cancelScanUdisk() nulls its reference,
     * while cancelScanSDcard() keeps the cancelled thread.
     */
    private ScanThread mScanThread;
    private ScanThread mUdiskScanThread;

    /**
     * 进行文件扫描, 在调用此方法前需要注册Listener
     */
    public void scan(List<String> scanPaths, boolean manualScan, boolean ignoreHideFiles) {
        // 扫描已经开始,直接返回
        if (mScanThread != null && mScanThread.isRunning()) {
            return;
        }

        // The thread name lets run() pick which cache location to clear; scanUdisk() uses the
        // other name and null paths, and null paths make SDCardScanner scan the U-disk.
        mScanThread = new ScanThread(scanPaths, manualScan, ignoreHideFiles);
        mScanThread.setName("Thread-Scan-SDCard");
        mScanThread.start();
    }

    /**
     * 对挂载到本地的U盘进行扫描
     */
    public void scanUdisk(boolean manualScan, boolean ignoreHideFiles) {
        if (mUdiskScanThread != null && mUdiskScanThread.isRunning()) {
            return;
        }

        mUdiskScanThread = new ScanThread(null, manualScan, ignoreHideFiles);
        mUdiskScanThread.setName("Thread-Scan-Udisk");
        mUdiskScanThread.start();
    }


    /**
     * setRunning(false) comes first so isRunning() turns false at once, even while the scanner's
     * walk unwinds; cancel() then stops the scanner if one has been created.
     */
    public void cancelScanSDcard() {
        if (mScanThread != null) {
            mScanThread.setRunning(false);
            mScanThread.cancel();
        }
    }


    public void cancelScanUdisk() {
        if (mUdiskScanThread != null) {
            mUdiskScanThread.setRunning(false);
            mUdiskScanThread.cancel();
            mUdiskScanThread = null;
        }
    }

    /**
     * True while either thread reports running; registerStatusListener() uses this to tell
     * listeners a scan is in progress.
     */
    public boolean isRunning() {
        if ((mScanThread != null && mScanThread.isRunning())
                || (mUdiskScanThread != null && mUdiskScanThread.isRunning())) {
            return true;
        } else {
            return false;
        }
    }

    private FileManagerFace() {

    }

    /**
     * One scan run. The scanner reference is created and cancelled under this object's lock so
     * that cancel() from another thread either finds it or sets the flag first. run() checks
     * canceled between its steps.
     */
    private class ScanThread extends Thread {
        private boolean isScanning;
        private List<String> scanPaths;
        private SDCardScanner mSDCardScanner;
        private boolean canceled = false;
        private boolean manualScan = false;
        private boolean ignoreHideFiles = true;

        public ScanThread(List<String> scanPaths, boolean manualScan, boolean ignoreHideFiles) {
            this.scanPaths = scanPaths;
            this.manualScan = manualScan;
            this.ignoreHideFiles = ignoreHideFiles;
        }

        public synchronized boolean isRunning() {
            return isScanning;
        }

        public synchronized void setRunning(boolean isRunning) {
            XLLog.log(TAG, "setRunning." + isRunning);
            this.isScanning = isRunning;
        }

        /**
         * Posts MSG_SCAN_CANCEL, and so onCanceled, only when a scanner exists; a cancel before
         * that point only sets the flag that run() checks.
         */
        public synchronized void cancel() {
            canceled = true;
            if (mSDCardScanner != null) {
                mSDCardScanner.cancel();
                mHandler.obtainMessage(MSG_SCAN_CANCEL).sendToTarget();
            }
        }

        /**
         * When FileDB has no cache or the scan is manual, clears this location's cache and
         * rebuilds it with a synchronous SDCardScanner walk. In both cases it then posts FileDB's
         * category list with MSG_GROUP_FILE_BY_TYPE_COMLETE, so with a cache and no manual request
         * the listeners get FileDB's current categories without any walk.
         */
        public void run() {
            setRunning(true);
            mHandler.obtainMessage(MSG_SCAN_START).sendToTarget();

            FileDB fileDB = FileDB.getInstance();

            // 数据库中只要存在任意缓存，就不进行扫描，除非是手动扫描。
            if (!fileDB.anyCacheExist() || manualScan) {
                // Returning here deletes nothing, posts nothing more and leaves isScanning as the
                // cancel method set it.
                if (canceled) {
                    return;
                }

                // 清空数据库缓存
                ArrayList<Integer> locations = new ArrayList<Integer>();
                // The name set in scan() or scanUdisk() selects the location: 0 for the SD-card
                // thread, 1 for the U-disk thread, matching the mLocation values SDCardScanner
                // gives its files.
                String tname = this.getName();

                // 同一位置一起清空
                if ("Thread-Scan-SDCard" == tname) {
                    locations.add(0);
                    fileDB.deleteCache(locations);
                } else if ("Thread-Scan-Udisk" == tname) {
                    locations.add(1);
                    fileDB.deleteCache(locations);
                }


                // Checked again after clearing the cache so a cancel during deleteCache() avoids
                // starting a full walk; under the lock cancel() takes, so a cancel either comes
                // before this check or finds the scanner.
                synchronized (this) {
                    if (canceled) {
                        return;
                    }

                    // 扫描SDcard
                    mSDCardScanner = new SDCardScanner(mHandler, scanPaths, ignoreHideFiles, fileDB);
                }
                // Runs the whole walk on this thread and returns when it ends or is cancelled. It
                // runs outside the lock so cancel() can take the lock and stop the walk partway.
                mSDCardScanner.startScan();
            }

            if (!canceled) {

                // 缓存(FileDB中)文件数据类型分类信息
                List<FileTypeGroup> fileTypes = fileDB.getFileTypeItems();

                // A cancel that arrives during the category query stops the completion message;
                // setRunning(false) is then skipped here because the cancel method has already
                // cleared the flag.
                if (!canceled) {
                    // 扫描完成
                    mSDCardScanner = null;
                    mHandler.obtainMessage(MSG_GROUP_FILE_BY_TYPE_COMLETE, fileTypes).sendToTarget();
                    setRunning(false);
                }

            }

        }
    }

    /**
     * Callbacks delivered by mMessageListener. Every dispatch shown passes 0 as scanType, not
     * SCAN_TYPE_DB_CACHE or SCAN_TYPE_FILESYSTEM.
     */
    public interface ScannerStatusChangeListener {
        public static final int SCAN_TYPE_DB_CACHE = 1;
        public static final int SCAN_TYPE_FILESYSTEM = 2;

        public void onScanning(int scanType);

        public void onStart(int scanType);

        public void onStop(List<FileTypeGroup> files, int scanType);

        public void onCanceled();

        public void onFileFound(XLFile xlFile, int scanType);

        /**
         * mCacheTimes is the flush number within the current scan, count is the batch size, and
         * files is a copy of the batch just passed to FileDB.insertAll.
         */
        public void onCacheToDB(int mCacheTimes, int count, List<XLFile> files);
    }

    private List<ScannerStatusChangeListener> mStatusListeners =
            new ArrayList<ScannerStatusChangeListener>();

    /**
     * ArrayList.add accepts duplicates, so a listener registered twice gets every callback twice.
     * While a scan runs, onScanning(0) goes to every registered listener, not only the new one.
     */
    public synchronized void registerStatusListener(ScannerStatusChangeListener l) {
        mStatusListeners.add(l);
        XLLog.log(TAG, "registerListener-scanning." + isRunning());
        if (isRunning()) {
            for (int i = 0; i < mStatusListeners.size(); i++) {
                ScannerStatusChangeListener listener = mStatusListeners.get(i);
                listener.onScanning(0);
            }
        }
    }

    /**
     * Drops only the first matching entry, so a listener registered twice needs two calls.
     */
    public synchronized void unregisterStatusListener(ScannerStatusChangeListener l) {
        mStatusListeners.remove(l);
    }

    /**
     * Sends each handler message to every listener in registration order. Depending on msg.what,
     * msg.obj holds a List<FileTypeGroup>, an XLFile or a batch copy. Codes not matched here, such
     * as SDCardScanner's finish codes, reach no listener.
     */
    private HandlerUtil.MessageListener mMessageListener = new HandlerUtil.MessageListener() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCANING) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener l = mStatusListeners.get(i);
                    l.onScanning(0);
                }
            } else if (msg.what == MSG_GROUP_FILE_BY_TYPE_COMLETE) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener l = mStatusListeners.get(i);
                    l.onStop((List<FileTypeGroup>) msg.obj, 0);
                }
            } else if (msg.what == SDCardScanner.MSG_FIND_FILE) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener l = mStatusListeners.get(i);
                    l.onFileFound((XLFile) msg.obj, 0);
                }
            } else if (msg.what == MSG_SCAN_START) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener l = mStatusListeners.get(i);
                    l.onStart(0);
                }
            } else if (msg.what == MSG_SCAN_CANCEL) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener l = mStatusListeners.get(i);
                    l.onCanceled();
                }
            } else if (msg.what == MSG_CACHE_TO_DB) {
                // arg1 and arg2 are filled by SDCardScanner.notifyCacheToDB with the flush number
                // and the batch size.
                int mCacheTimes = msg.arg1;
                int count = msg.arg2;
                List<XLFile> files = (List<XLFile>) msg.obj;
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener l = mStatusListeners.get(i);
                    l.onCacheToDB(mCacheTimes, count, files);
                }
            }
        }
    };

    /**
     * Declared after mMessageListener because instance fields initialise in textual order; placed
     * earlier, the handler would be built with a null listener.
     */
    private HandlerUtil.StaticHandler mHandler = new HandlerUtil.StaticHandler(mMessageListener);




    /**
     * Unlike isRunning(), each of these checks a single thread.
     */
    public boolean isLocalScanRunning() {
        return mScanThread != null && mScanThread.isRunning();
    }



    public boolean isUDiskScanRunning() {
        return mUdiskScanThread != null && mUdiskScanThread.isRunning();
    }
}
