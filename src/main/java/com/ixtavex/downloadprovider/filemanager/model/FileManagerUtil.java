/*
 * Helpers for the file manager: parallel lookup tables that map a file category to its icon, label
 * and tag; selection bookkeeping over collections of SelectableItem; and delete, rename and
 * cache-sync operations. Each public delete or rename call starts its own Thread and returns at
 * once. The worker changes the disk, then FileDB, then the system MediaStore, then every
 * registered OnFileSystemChangeListener, and reports progress to the caller's Handler with the
 * MSG_* codes. The static listener list is shared by all these workers and is read on their
 * threads. Callers therefore handle outcomes in their Handler, not in return values.
 */
package com.ixtavex.downloadprovider.filemanager.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.SDCardUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.commonutil.FileUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.hiprint.BrothersApplication;
import com.ixtavex.hiprint.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static-only utility; it keeps no per-instance state, and the listener list is the only shared
 * mutable state.
 */
public class FileManagerUtil {
    /**
     * Message codes come from HandlerUtil.generateId when the class loads. STEP and STEP_FAILURE
     * carry arg1 = index in the batch, arg2 = batch size and obj = the XLFile. COMPLETE carries
     * the whole list as obj. RENAME_FILE_COMPLETE carries the RenameResult.
     */
    public final static int MSG_DELETE_FILES_STEP = HandlerUtil.generateId();
    public final static int MSG_DELETE_FILES_STEP_FAILURE = HandlerUtil
            .generateId();
    public final static int MSG_DELETE_FILES_COMPLETE = HandlerUtil
            .generateId();
    public final static int MSG_RENAME_FILE_COMPLETE = HandlerUtil
            .generateId();

    /**
     * TYPE_ICON, TYPE_NAME, TYPE_IDs and TYPE_TAGs are parallel arrays, so index i in each
     * describes the same category. Reordering or extending one without the others breaks every
     * lookup.
     */
    public final static int[] TYPE_ICON = {
            R.drawable.frame_filemanager_video_icon,
            R.drawable.frame_filemanager_image_icon,
            R.drawable.frame_filemanager_music_icon,
            R.drawable.frame_filemanager_doc_icon,
            R.drawable.frame_filemanager_zip_icon,
            R.drawable.frame_filemanager_apk_icon,
            R.drawable.frame_filemanager_bt_icon,
            R.drawable.frame_filemanager_xldownload_icon,
            R.drawable.frame_filemanager_pc_transfer_icon };
    // "电影", "图片", "音乐", "文档", "压缩包", "安装包", "种子", "下载", "PC推送下载"
    public final static int[] TYPE_NAME = {
            R.string.fileexplorer_video, R.string.fileexplorer_photo,
            R.string.fileexplorer_music, R.string.fileexplorer_files,
            R.string.fileexplorer_zip, R.string.fileexplorer_apk,
            R.string.fileexplorer_bt, R.string.fileexplorer_xldownload,
            R.string.fileexplorer_pc_transfer };
    /**
     * Lookups match a category's ordinal against these entries, not the array index. For example,
     * E_MUSIC_CATEGORY.ordinal() matches i = 2, which gives fileexplorer_music and "MUSIC".
     */
    public final static EFileCategoryType[] TYPE_IDs = {
            EFileCategoryType.E_VIDEO_CATEGORY,
            EFileCategoryType.E_PICTURE_CATEGORY,
            EFileCategoryType.E_MUSIC_CATEGORY,
            EFileCategoryType.E_BOOK_CATEGORY,
            EFileCategoryType.E_ZIP_CATEGORY,
            EFileCategoryType.E_SOFTWARE_CATEGORY,
            EFileCategoryType.E_TORRENT_CATEGORY,
            EFileCategoryType.E_XLFILES_DOWNLOAD_CATEGORY,
            EFileCategoryType.E_XLFILES_PC_TRANSFER_CATEGORY };
    public final static String[] TYPE_TAGs = { "VIDEO", // 电影
            "PICTURE", // 图片
            "MUSIC", // 音乐
            "DOC", // 文档
            "ZIP", // 压缩包
            "SOFTWARE", // 安装包
            "TORRENT", // 种子
            "APPLICATION", // 下载
            "PC_TRANSFER_DOWNLOAD" // PC推送下载
    };
    /**
     * Plain ArrayList with no locking. del and renameFileCacher iterate it on worker threads while
     * register and unregister may run elsewhere.
     */
    public static final List<OnFileSystemChangeListener> mOnFileSystemChangeListeners = new ArrayList<OnFileSystemChangeListener>();

    /**
     * 此接口注册的为文件删除、重命名的时候的监听器。请不要在执行耗时操作的地方使用。
     */
    public static void registerOnFileSystemChangeListener(
            OnFileSystemChangeListener listener) {
        // Adding the same listener twice registers it twice, so it is notified twice per event.
        mOnFileSystemChangeListeners.add(listener);
    }

    public static void unregisterOnFileSystemChangeListener(
            OnFileSystemChangeListener listener) {
        // Removes one occurrence only, matched by equals.
        mOnFileSystemChangeListeners.remove(listener);
    }

    public static final String getFileTypeName(Context context,
            int categoryIndex) {
        // Starts with the app-name string, so an index that matches no category returns that name
        // instead of null.
        String str = context.getString(com.norvinia.R.string.app_name);
        for (int i = 0; i < TYPE_IDs.length; i++) {
            if (TYPE_IDs[i].ordinal() == categoryIndex) {
                str = context.getString(TYPE_NAME[i]);
                break;
            }
        }
        return str;
    }

    /**
     * Returns null when categoryIndex matches no ordinal in TYPE_IDs.
     */
    public static final String getFileTypeTag(int categoryIndex) {
        // Stays null unless some TYPE_IDs entry has this ordinal.
        String str = null;
        for (int i = 0; i < TYPE_IDs.length; i++) {
            if (TYPE_IDs[i].ordinal() == categoryIndex) {
                str = TYPE_TAGs[i];
                break;
            }
        }
        return str;
    }

    public static List<String> getAllSdcard() {
        String innerSDCardPath = SDCardUtil.getPrimarySDCard();
        String outerSDCardPath = SDCardUtil.getSlaveSDCard();
        List<String> sdcardPaths = new ArrayList<String>();
        // A trimmed length above 1 skips null, empty and one-character results such as "/". The
        // primary card, when valid, is always listed first.
        if (innerSDCardPath != null && innerSDCardPath.trim().length() > 1) {
            sdcardPaths.add(innerSDCardPath);
        }
        if (outerSDCardPath != null && outerSDCardPath.trim().length() > 1) {
            sdcardPaths.add(outerSDCardPath);
        }
        return sdcardPaths;
    }

    /**
     * Every element must be a SelectableItem or the cast throws ClassCastException. A null
     * collection counts as 0 selected.
     */
    public static int getSelectedCount(Collection files) {
        int count = 0;
        if (files != null) {
            Iterator iter = files.iterator();
            while (iter.hasNext()) {
                SelectableItem file = (SelectableItem) iter.next();
                if (file.selected) {
                    count++;
                }
            }
        }
        return count;

    }

    public static boolean isAllSelected(Collection files) {
        // Requires a non-null collection. An empty collection gives 0 == 0, so it reports all
        // selected.
        int totalCount = files.size();
        int selectedCount = getSelectedCount(files);
        return totalCount == selectedCount;
    }

    /**
     * Marks every element in place. A null collection is ignored.
     */
    public static void selectAll(Collection files) {
        if (files != null) {
            Iterator iter = files.iterator();
            while (iter.hasNext()) {
                SelectableItem file = (SelectableItem) iter.next();
                file.selected = true;
            }
        }
    }

    /**
     * Clears the flag on every element in place. A null collection is ignored.
     */
    public static void unselectAll(Collection files) {
        if (files != null) {
            Iterator iter = files.iterator();
            while (iter.hasNext()) {
                SelectableItem file = (SelectableItem) iter.next();
                file.selected = false;
            }
        }
    }

    public static void changeSelectState(SelectableItem file) {
        file.selected = !file.selected;
    }

    /**
     * Returns the selected elements in iteration order as a new raw list. The input must not be
     * null.
     */
    public static List findSelectedFiles(Collection files) {
        List out = new ArrayList();
        Iterator iter = files.iterator();
        while (iter.hasNext()) {
            SelectableItem file = (SelectableItem) iter.next();
            if (file.selected) {
                out.add(file);
            }
        }

        return out;
    }

    /**
     * Always returns 0 at once. The worker collects every picture-category file recorded in FileDB
     * under each selected directory, deletes them one by one with the single-file del (index and
     * total per file), then posts MSG_DELETE_FILES_COMPLETE.
     */
    public static int deletePhotoDirs(final Collection<? extends SelectableItem> dirs,
            final Handler listener) {
        int res = 0;
        // step1： 启动线程，将调用这个函数的责任丢给程序员
        Thread thread = new Thread() {

            @Override
            public void run() {
                XLFileTypeUtil.EFileCategoryType type = EFileCategoryType.E_PICTURE_CATEGORY;
                // The result is cast to List<XLDir> without a check, so the selected items must
                // really be XLDir for getDirPath to work.
                List<XLDir> selects = FileManagerUtil.findSelectedFiles(dirs);
                List<XLFile> toDelFileList = new ArrayList<XLFile>();

                int len = selects.size();
                for (int i = 0; i < len; i++) {
                    FileDB db = FileDB.getInstance();
                    // Only files that FileDB has recorded for this parent path and the picture
                    // category are gathered. Other files in the directory are not touched.
                    List<XLFile> list = db.loadFileByTypeAndParent(
                            type.ordinal(), selects.get(i).getDirPath());
                    toDelFileList.addAll(list);
                }
                int size = toDelFileList.size();
                int j;
                for (j = 0; j < size; j++) {
                    del(toDelFileList.get(j), j, size, listener);
                }
                // The list sent here holds every attempted file, including those that already got
                // MSG_DELETE_FILES_STEP_FAILURE.
                listener.obtainMessage(MSG_DELETE_FILES_COMPLETE,
                        toDelFileList).sendToTarget();
            }
        };
        thread.start();
        return res;
    }

    /**
     * Always returns 0. The given files are deleted as-is, without checking their selected flags
     * or expanding directories.
     */
    public static int deleteFiles(final List<XLFile> files,
            final Handler listener) {
        int res = 0;
        // step1： 启动线程，将调用这个函数的责任丢给程序员
        Thread thread = new Thread() {

            @Override
            public void run() {
                doDel(files, listener);
            }
        };
        thread.start();
        return res;
    }

    /**
     * Only entries with selected set are used. Each one is expanded by listFiles, which puts
     * children before their directory, so a directory's contents are deleted before the directory
     * itself.
     */
    public static int deleteFilesOrDirs(final List<XLFile> files,
            final Handler listener) {
        int res = 0;
        // step1： 启动线程，将调用这个函数的责任丢给程序员
        Thread thread = new Thread() {

            @Override
            public void run() {
                int size = files.size();
                // The capacity of 12 entries per input item is only an initial sizing guess; the
                // list grows as needed.
                List<XLFile> fileList = new ArrayList<XLFile>(size * 12);
                for (int i = 0; i < size; i++) {
                    XLFile f = files.get(i);
                    if (f.selected) {
                        listFiles(f.getDirPath(), fileList);
                    }
                }

                doDel(fileList, listener);
            }
        };
        thread.start();
        return res;
    }

    /**
     * Shared body for deleteFiles and deleteFilesOrDirs. COMPLETE is posted after every per-file
     * STEP or STEP_FAILURE message.
     */
    private static void doDel(List<XLFile> files, Handler listener) {
        // step2: 执行耗时的操作
        del(files, listener);
        // step3: 发送阶段完成消息
        listener.obtainMessage(MSG_DELETE_FILES_COMPLETE, files).sendToTarget();
    }

    /**
     * Always returns true. The real outcome arrives as RenameResult.result in
     * MSG_RENAME_FILE_COMPLETE, posted on both success and failure.
     */
    public static final boolean renameDir(final RenameResult result,
            final Handler listener) {
        // step1： 启动线程，将调用这个函数的责任丢给程序员
        Thread thread = new Thread() {

            @Override
            public void run() {
                // step2: 执行耗时的操作
                File ofile = new File(result.oldPathName);
                File nfile = new File(result.newPathName);

                // The tree is renamed on disk first. Caches are only touched when this succeeds.
                boolean res = ofile.renameTo(nfile);
                if (res) {
                    // 先获取所有新的名字，然后拼凑出旧的名字
                    List<XLFile> out = new ArrayList<XLFile>();
                    String oldPath;
                    // Both roots get a trailing "/" so the prefix swap below matches a whole path
                    // component. For example, old "/sdcard/a" and new "/sdcard/b" become
                    // "/sdcard/a/" and "/sdcard/b/".
                    if (result.oldPathName.endsWith("/")) {
                        oldPath = result.oldPathName;
                    } else {
                        oldPath = result.oldPathName + "/";
                    }
                    String newPath;
                    if (result.newPathName.endsWith("/")) {
                        newPath = result.newPathName;
                    } else {
                        newPath = result.newPathName + "/";
                    }
                    // 新的名字
                    listFiles(result.newPathName, out);

                    List<String> oldNames = new ArrayList<String>();
                    List<String> newNames = new ArrayList<String>();

                    // 旧的名字按顺序保存起来
                    for (int i = 0; i < out.size(); i++) {
                        XLFile f = out.get(i);
                        // Pattern.quote and quoteReplacement make characters such as "." or "$" in
                        // paths literal. With the roots above, "/sdcard/b/x.jpg" becomes
                        // "/sdcard/a/x.jpg".
                        String oldPathName = f.mPath.replaceFirst(
                                Pattern.quote(newPath),
                                Matcher.quoteReplacement(oldPath));
                        XLLog.log("text", oldPathName + "  " + f.mPath);
                        // oldNames and newNames are filled in step, so index i in both refers to
                        // the same file. renameFileCacher relies on this pairing.
                        oldNames.add(oldPathName);
                        newNames.add(f.mPath);
                    }
                    // 修改名字
                    renameFileCacher(oldNames, newNames);
                    // 保存结果
                    result.result = true;
                    // 步骤3：发送结果
                    listener.obtainMessage(MSG_RENAME_FILE_COMPLETE, result)
                            .sendToTarget();
                } else {
                    // On a failed renameTo, FileDB, MediaStore and the listeners are left
                    // untouched.
                    result.result = false;
                    // 直接步骤3：发送结果
                    listener.obtainMessage(MSG_RENAME_FILE_COMPLETE, result)
                            .sendToTarget();
                }
            }
        };
        thread.start();
        return true;
    }

    /**
     * Always returns true. result.result is set from renameFileImp before MSG_RENAME_FILE_COMPLETE
     * is posted, so the receiver sees the final flag.
     */
    public static final boolean renameFile(final RenameResult result,
            final Handler listener) {
        // step1： 启动线程，将调用这个函数的责任丢给程序员
        Thread thread = new Thread() {

            @Override
            public void run() {
                // step2: 执行耗时的操作
                result.result = renameFileImp(result, listener);
                // step3：发送结果
                listener.obtainMessage(MSG_RENAME_FILE_COMPLETE, result)
                        .sendToTarget();
            }
        };
        thread.start();
        return true;
    }

    /**
     * Returns the renameTo outcome. Only when it succeeds are FileDB, MediaStore and the listeners
     * updated through the single-path renameFileCacher.
     */
    private static final boolean renameFileImp(RenameResult result,
            Handler listener) {
        File ofile = new File(result.oldPathName);
        File nfile = new File(result.newPathName);
        boolean flag = ofile.renameTo(nfile);
        if (!flag) {
            // 发送更新结果
            listener.obtainMessage(MSG_RENAME_FILE_COMPLETE, -1, 0, result);
        } else {
            renameFileCacher(result.oldPathName, result.newPathName);
        }
        return flag;

    }

    /**
     * Batch form used by renameDir. FileDB renames all pairs in one call, then each pair gets a
     * MediaStore update and a listener notification. Both lists must be the same length and
     * index-aligned.
     */
    private static final void renameFileCacher(List<String> oldNames,
            List<String> newNames) {
        Context context = BrothersApplication.getInstance();
        // 更新Java cache
        FileDB db = FileDB.getInstance();
        db.renameFile(oldNames, newNames);

        // 更新系统cache
        for (int i = 0; i < oldNames.size(); i++) {
            String oldName = oldNames.get(i);
            String newName = newNames.get(i);

            // The category is taken from the old name. Pairs outside music, video and picture skip
            // the MediaStore update but still notify listeners.
            EFileCategoryType type = XLFileTypeUtil
                    .getFileCategoryTypeByName(oldName);
            String where = null;
            ContentValues values = new ContentValues();
            String[] whereArgs = { oldName };
            switch (type) {
            case E_MUSIC_CATEGORY:
                values.put(MediaStore.Audio.AudioColumns.DATA, newName);
                where = MediaStore.Audio.AudioColumns.DATA + "=?";
                // Uses a bound "?" argument, so the old path is matched as a value and needs no
                // quoting.
                context.getContentResolver().update(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                        where, whereArgs);
                break;
            case E_VIDEO_CATEGORY:
                values.put(MediaStore.Video.VideoColumns.DATA, newName);
                where = MediaStore.Video.VideoColumns.DATA + "=?";
                context.getContentResolver().update(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                        where, whereArgs);
                break;
            case E_PICTURE_CATEGORY:
                values.put(MediaStore.Images.ImageColumns.DATA, newName);
                where = MediaStore.Images.ImageColumns.DATA + "=?";
                context.getContentResolver().update(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                        where, whereArgs);
                break;
            }
            // Listeners get fresh XLFile objects built from the two paths, not the cached records,
            // once per renamed path, for files and directories alike.
            for (int j = 0; j < mOnFileSystemChangeListeners.size(); j++) {
                mOnFileSystemChangeListeners.get(j).onRename(
                        new XLFile().initByFilePath(oldName),
                        new XLFile().initByFilePath(newName));
            }
        }
    }

    /**
     * Single-path form. It returns true only when renameMediaCache changed at least one MediaStore
     * row, so a rename of a non-media file returns false even though FileDB and the listeners were
     * updated.
     */
    private static final boolean renameFileCacher(String oldName, String newName) {
        Context context = BrothersApplication.getInstance();
        // 更新Java cache
        FileDB db = FileDB.getInstance();
        db.renameFile(oldName, newName);

        // 更新系统cache
        boolean flag = renameMediaCache(context, oldName, newName);
        for (int i = 0; i < mOnFileSystemChangeListeners.size(); i++) {
            mOnFileSystemChangeListeners.get(i).onRename(
                    new XLFile().initByFilePath(oldName),
                    new XLFile().initByFilePath(newName));
        }
        return flag;
    }

    /**
     * Removes entries from FileDB and MediaStore only and never deletes anything on disk.
     * Directories are expanded recursively, so they must still exist to have their contents found.
     * It posts no message and gives no result.
     */
    public static final void deleteFileCache(final List<String> pathList) {
        Thread del = new Thread() {

            @Override
            public void run() {
                List<XLFile> todelList = new ArrayList<XLFile>();
                for (int i = 0; i < pathList.size(); i++) {
                    String path = pathList.get(i);
                    File file = new File(path);
                    if (file.isDirectory()) {
                        listFiles(path, todelList);
                    } else {
                        XLFile f = new XLFile();
                        f.initByFilePath(path);
                        todelList.add(f);
                    }
                }

                delCacheOnly(todelList);
            }
        };
        del.start();
    }

    /**
     * Counterpart of deleteFileCache: records existing paths, with directory contents expanded, in
     * FileDB and MediaStore on a background thread, without touching the disk.
     */
    public static final void addFileCache(final List<String> pathList) {
        Thread thread = new Thread() {

            @Override
            public void run() {
                List<XLFile> toAddList = new ArrayList<XLFile>();
                for (int i = 0; i < pathList.size(); i++) {
                    String path = pathList.get(i);
                    File file = new File(path);
                    if (file.isDirectory()) {
                        listFiles(path, toAddList);
                    } else {
                        XLFile f = new XLFile();
                        f.initByFilePath(path);
                        toAddList.add(f);
                    }
                }

                FileManagerUtil.addCacheOnly(toAddList);
            }
        };
        thread.start();
    }

    /**
     * FileDB gets every file in one insertAll. MediaStore gets one insert per file, but only for
     * music, video and picture categories.
     */
    private static final void addCacheOnly(List<XLFile> files) {
        Context context = BrothersApplication.getInstance();
        // 更新Java cache
        FileDB db = FileDB.getInstance();
        db.insertAll(files);
        // 更新系统cache
        for (int i = 0; i < files.size(); i++) {
            XLFile file = files.get(i);
            ContentValues values = new ContentValues();
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // MimeTypeMap returns null for an unknown suffix, and the null is stored as the MIME
            // type.
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(FileUtil
                    .getFileSuffix(file.mPath));
            Uri uri = null;
            switch (file.getType()) {
            case E_MUSIC_CATEGORY:
                values.put(MediaStore.Audio.AudioColumns.SIZE, file.mSize);
                values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                        file.getName());
                values.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                        file.mLastModify);
                values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, System
                        .currentTimeMillis());
                // TITLE is filled with the full path rather than a display title; DISPLAY_NAME
                // carries the name.
                values.put(MediaStore.Audio.AudioColumns.TITLE, file.mPath);
                values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.Audio.AudioColumns.DATA, file.mPath);
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case E_VIDEO_CATEGORY:
                values.put(MediaStore.Video.VideoColumns.SIZE, file.mSize);
                values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME,
                        file.getName());
                values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED,
                        file.mLastModify);
                values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System
                        .currentTimeMillis());
                values.put(MediaStore.Video.VideoColumns.TITLE, file.mPath);
                values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.Video.VideoColumns.DATA, file.mPath);
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case E_PICTURE_CATEGORY:
                values.put(MediaStore.Images.ImageColumns.SIZE, file.mSize);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        file.getName());
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,
                        file.mLastModify);
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System
                        .currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.TITLE, file.mPath);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.ImageColumns.DATA, file.mPath);
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            }
            // Other categories leave uri null and get no MediaStore row. Insert failures from the
            // resolver are printed and the loop goes on to the next file.
            if (uri != null) {
                try {
                    ContentResolver cr = context.getContentResolver();
                    cr.insert(uri, values);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Cache-only removal: one batch FileDB delete, then each file's MediaStore row. No listeners
     * and no Handler are involved.
     */
    private static final void delCacheOnly(List<XLFile> files) {
        Context context = BrothersApplication.getInstance();
        // 更新Java cache
        FileDB db = FileDB.getInstance();
        db.delete(files);
        // 更新系统媒体库
        for (int i = 0; i < files.size(); i++) {
            XLFile file = files.get(i);
            deleteMediaCache(file, context);
        }
    }

    /**
     * Batch delete used by doDel. A path that no longer exists counts as deleted, since flag stays
     * true. Failures are reported and kept in FileDB. Successes are removed from FileDB together
     * in one call after the loop.
     */
    private static final void del(List<XLFile> files, Handler listener) {
        // 保存删除掉的加入的集合
        List<XLFile> deleted = new ArrayList<XLFile>();
        Context context = BrothersApplication.getInstance();
        // 更新系统媒体库
        for (int i = 0; i < files.size(); i++) {
            XLFile file = files.get(i);
            File f = new File(file.mPath);
            boolean flag = true;
            if (f.exists()) {
                flag = f.delete();
            }

            // A failed file gets STEP_FAILURE and nothing else: its FileDB and MediaStore entries
            // remain and listeners are not told.
            if (!flag) {
                listener.obtainMessage(MSG_DELETE_FILES_STEP_FAILURE, i,
                        files.size(), file).sendToTarget();
                // 不做进一步处理
            } else {
                // 保存已删除的文件
                deleted.add(file);
                // 删除系统缓存
                deleteMediaCache(file, context);
                // 发送成功结果
                listener.obtainMessage(MSG_DELETE_FILES_STEP, i, files.size(),
                        file).sendToTarget();
                // 通知监听器
                for (int j = 0; j < mOnFileSystemChangeListeners.size(); j++) {
                    mOnFileSystemChangeListeners.get(j).onDelete(file);
                }
            }
        }

        FileDB db = FileDB.getInstance();
        db.delete(deleted);
    }

    /**
     * Single-file delete used by deletePhotoDirs. Unlike the batch form, it removes the FileDB
     * entry at once and notifies listeners before posting MSG_DELETE_FILES_STEP.
     */
    private static final void del(XLFile file, int index, int totalSize,
            Handler listener) {
        File f = new File(file.mPath);
        // As in the batch form, a missing file is treated as a successful delete.
        boolean flag = true;
        if (f.exists()) {
            flag = f.delete();
        }
        if (!flag) {
            listener.obtainMessage(MSG_DELETE_FILES_STEP_FAILURE, index, totalSize,
                    file).sendToTarget();
        } else {
            Context context = BrothersApplication.getInstance();
            // 更新Java cache
            FileDB db = FileDB.getInstance();
            db.delete(file);

            // 更新系统媒体库
            deleteMediaCache(file, context);
            // 通知监听者文件系统更新变化
            for (int j = 0; j < mOnFileSystemChangeListeners.size(); j++) {
                mOnFileSystemChangeListeners.get(j).onDelete(file);
            }

            // 发送成功结果
            listener.obtainMessage(MSG_DELETE_FILES_STEP, index, totalSize, file)
                    .sendToTarget();

        }

    }

    /**
     * Removes the MediaStore row whose path column equals the file's path. It returns true only if
     * at least one row went away. Non-media categories and resolver exceptions give false.
     */
    private static boolean deleteMediaCache(XLFile file, Context context) {
        String where = null;
        // The path is put into a quoted SQL literal, so single quotes are doubled:
        // "/sdcard/it's.mp3" becomes _data='/sdcard/it''s.mp3'.
        String arg = file.mPath.replace("'", "''");
        Uri uri = null;
        switch (file.getType()) {
        case E_MUSIC_CATEGORY:
            where = MediaStore.Audio.AudioColumns.DATA + "='" + arg + "'";
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case E_VIDEO_CATEGORY:
            where = MediaStore.Video.VideoColumns.DATA + "='" + arg + "'";
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;
        case E_PICTURE_CATEGORY:
            where = MediaStore.Images.ImageColumns.DATA + "='" + arg + "'";
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;
        }
        boolean flag = false;
        if (uri != null) {
            try {
                int affect = context.getContentResolver().delete(uri, where,
                        null);
                if (affect > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Points the matching MediaStore row at newName, using a bound argument for oldName. It
     * returns true only if a row was updated, and false for non-media names or resolver
     * exceptions.
     */
    private static boolean renameMediaCache(Context context, String oldName,
            String newName) {
        String where = null;
        EFileCategoryType type = XLFileTypeUtil
                .getFileCategoryTypeByName(oldName);
        ContentValues values = new ContentValues();
        boolean flag = false;
        String[] whereArgs = { oldName };
        Uri uri = null;
        switch (type) {
        case E_MUSIC_CATEGORY:
            values.put(MediaStore.Audio.AudioColumns.DATA, newName);
            where = MediaStore.Audio.AudioColumns.DATA + "=?";
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case E_VIDEO_CATEGORY:
            values.put(MediaStore.Video.VideoColumns.DATA, newName);
            where = MediaStore.Video.VideoColumns.DATA + "=?";
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;
        case E_PICTURE_CATEGORY:
            values.put(MediaStore.Images.ImageColumns.DATA, newName);
            where = MediaStore.Images.ImageColumns.DATA + "=?";
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;
        }

        if (uri != null) {
            try {

                int affect = context.getContentResolver().update(uri, values,
                        where, whereArgs);
                if (affect > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Post-order walk: each child is added (recursively) before its directory. A plain file or a
     * path that does not exist is added as a single entry.
     */
    public static void listFiles(String dir, List<XLFile> out) {
        File file = new File(dir);
        if (file.isDirectory()) {
            String[] sub = file.list();
            // file.list() gives null when the directory cannot be read. Then only the directory
            // itself is added.
            if (sub != null) {
                for (int i = 0; i < sub.length; i++) {
                    // The slash is appended only inside the loop, so a directory with children is
                    // added as "/a/" and an empty one as "/a". For example, "/a" holding "b.txt"
                    // adds "/a/b.txt" and then "/a/".
                    if (!dir.endsWith("/")) {
                        dir += "/";
                    }
                    String tempDir = dir;
                    tempDir += sub[i];
                    listFiles(tempDir, out);
                }
            }
            XLFile f = new XLFile();
            f.initByFilePath(dir);
            out.add(f);
        } else {
            XLFile f = new XLFile();
            f.initByFilePath(dir);
            out.add(f);
        }
    }

    /**
     * 判断是否为内置存储根目录下的的文件或文件夹
     */
    public static boolean isPrimary(String path) {
        // Returns false for null. Otherwise the path must begin with the primary root and must not
        // begin with the secondary root.
        boolean isPrimary = false;
        if (path != null) {
            String slaveSdcard = SDCardUtil.getSlaveSDCard();
            String primarySdcard = SDCardUtil.getPrimarySDCard();
            // The secondary test comes first, so a path under both roots counts as secondary. An
            // empty or missing secondary root skips that test.
            if ((TextUtils.isEmpty(slaveSdcard) || !path
                    .startsWith(slaveSdcard))
                    && path.startsWith(primarySdcard + ""))
                isPrimary = true;
        }
        return isPrimary;
    }
}
