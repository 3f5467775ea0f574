package com.ixtavex.downloadprovider.filemanager.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cache of the media files the scans found, on the phone (LOCATION 0) and on the U-disk
 * (LOCATION 1): one row per file with its path, name, parent folder (with a trailing "/"),
 * size, date and category ordinal. It lives in filecache.db on the application context
 * (AndroidConfig.init). All values reach SQL as parameters.
 */
public class FileDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "filecache.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "files";
    /**
     * The order matters: query reads these back by index, PATH as 0 through LOCATION as 4.
     */
    private static final String[] COLUMNS = {"PATH", "SIZE", "LASTMODIFY", "TYPE", "LOCATION"};
    /** The columns loadFileByType may order by. */
    private static final List<String> ORDER_COLUMNS = Arrays.asList("PATH", "NAME", "SIZE", "LASTMODIFY");

    /** Bytes taken by one category's files. */
    public static class FileTypeSpaceInfo {
        private final int mType;
        private final long mTotalSize;

        public FileTypeSpaceInfo(int type, long totalSize) {
            mType = type;
            mTotalSize = totalSize;
        }

        /** The category's ordinal (XLFileTypeUtil.EFileCategoryType). */
        public int getType() {
            return mType;
        }

        public long getTotalSize() {
            return mTotalSize;
        }
    }

    private static FileDB sInstance;

    public static synchronized FileDB getInstance() {
        // Follows the application context AndroidConfig holds (one per process; a new one in
        // each Robolectric test).
        Context context = AndroidConfig.getContext();
        // A changed application context gets a new helper, so the old one is never used against
        // another context.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new FileDB(context);
        }
        return sInstance;
    }

    private final Context mContext;

    private FileDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The same path on the phone and on the U-disk is two rows. Inserting an existing (PATH,
        // LOCATION) pair deletes the old row and adds the new one, which gets a new _id.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, PATH TEXT NOT NULL,"
                + " NAME TEXT, PARENT TEXT, SIZE INTEGER, LASTMODIFY INTEGER, TYPE INTEGER, LOCATION INTEGER,"
                + " UNIQUE (PATH, LOCATION) ON CONFLICT REPLACE)");
        // This index serves the TYPE and LOCATION filters of loadFileByType and getSpaceInfo.
        db.execSQL("CREATE INDEX files_type ON " + TABLE + " (TYPE, LOCATION)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cache is dropped, not migrated; its rows come back only when files are inserted
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized boolean anyCacheExist() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // COUNT(*) always yields one row, so an empty table gives false here.
            return c.moveToFirst() && c.getLong(0) > 0;
        } finally {
            c.close();
        }
    }

    /** Drops every row of the given locations. */
    public synchronized void deleteCache(ArrayList<Integer> locations) {
        SQLiteDatabase db = getWritableDatabase();
        for (Integer location : locations) {
            db.delete(TABLE, "LOCATION=?", new String[] {String.valueOf(location)});
        }
    }

    public synchronized void deleteUdiskAll() {
        getWritableDatabase().delete(TABLE, "LOCATION=?", new String[] {"1"});
    }

    /** The number of cached files of each category present, phone and U-disk together. */
    public synchronized List<FileTypeGroup> getFileTypeItems() {
        List<FileTypeGroup> groups = new ArrayList<FileTypeGroup>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT TYPE, COUNT(*) FROM " + TABLE + " GROUP BY TYPE ORDER BY TYPE", null);
        try {
            while (c.moveToNext()) {
                // TYPE holds the enum ordinal, so reordering EFileCategoryType changes what stored
                // rows mean.
                EFileCategoryType type = XLFileTypeUtil.getFileCategoryTypeByOrdinal(c.getInt(0));
                groups.add(new FileTypeGroup(-1, type.name(), c.getInt(1), type));
            }
        } finally {
            c.close();
        }
        return groups;
    }

    /** Adds the files in one transaction; a file already cached at its location is replaced. */
    public synchronized void insertAll(List<XLFile> files) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (XLFile f : files) {
                ContentValues v = new ContentValues();
                v.put("PATH", f.mPath);
                v.put("NAME", f.getName());
                v.put("PARENT", f.getParent());
                v.put("SIZE", f.mSize);
                v.put("LASTMODIFY", f.mLastModify);
                // A file with no category is stored as E_OTHER_CATEGORY, never as null.
                v.put("TYPE", f.mType == null ? EFileCategoryType.E_OTHER_CATEGORY.ordinal() : f.mType.ordinal());
                v.put("LOCATION", f.mLocation);
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The cached files of one category at one location, ordered by orderColumn (NAME, LASTMODIFY,
     * SIZE or PATH; anything else orders by NAME), names compared without case.
     */
    public synchronized List<XLFile> loadFileByType(int type, String orderColumn, boolean ascending, int location) {
        // Column names cannot be bound as parameters, so only listed names reach the SQL. For
        // example "size" becomes "SIZE", while "DATE" or null falls back to "NAME".
        String column = orderColumn != null && ORDER_COLUMNS.contains(orderColumn.toUpperCase()) ? orderColumn.toUpperCase() : "NAME";
        // Only the text columns get NOCASE. For example, NAME descending gives "NAME COLLATE
        // NOCASE DESC".
        String order = column + ("NAME".equals(column) || "PATH".equals(column) ? " COLLATE NOCASE" : "")
                + (ascending ? " ASC" : " DESC");
        return query("TYPE=? AND LOCATION=?", new String[] {String.valueOf(type), String.valueOf(location)}, order);
    }

    /** The cached files of one category directly inside parentDir (with or without a trailing "/"). */
    public synchronized List<XLFile> loadFileByTypeAndParent(int type, String parentDir) {
        // PARENT is stored with a trailing "/" (XLFile.getParent), so "/a" is matched as "/a/".
        // The exact match keeps files in subfolders out.
        String parent = parentDir.endsWith("/") ? parentDir : parentDir + "/";
        return query("TYPE=? AND PARENT=?", new String[] {String.valueOf(type), parent}, "NAME COLLATE NOCASE ASC");
    }

    /** The folders holding cached files of one category, each with its number of such files. */
    public synchronized List<XLDir> loadDirectories(int type) {
        List<XLDir> dirs = new ArrayList<XLDir>();
        // Grouping by LOCATION too makes one folder path on the phone and the U-disk two entries.
        // MAX(LASTMODIFY) is the date of the folder's newest file.
        Cursor c = getReadableDatabase().rawQuery("SELECT PARENT, LOCATION, COUNT(*), MAX(LASTMODIFY) FROM " + TABLE
                + " WHERE TYPE=? GROUP BY PARENT, LOCATION ORDER BY PARENT", new String[] {String.valueOf(type)});
        try {
            while (c.moveToNext()) {
                XLDir dir = new XLDir();
                dir.mPath = c.getString(0);
                dir.mLocation = c.getInt(1);
                dir.mCount = c.getInt(2);
                dir.mLastModify = c.getLong(3);
                dir.mType = EFileCategoryType.E_XLDIR_CATEGORY;
                dirs.add(dir);
            }
        } finally {
            c.close();
        }
        return dirs;
    }

    /** Moves the row of oldPath to newPath, its name, folder and category following. */
    public synchronized void renameFile(String oldPath, String newPath) {
        // This record only serves to derive the new name and folder from newPath.
        XLFile f = new XLFile();
        f.mPath = newPath;
        ContentValues v = new ContentValues();
        v.put("PATH", newPath);
        v.put("NAME", f.getName());
        v.put("PARENT", f.getParent());
        v.put("TYPE", XLFileTypeUtil.getFileCategoryTypeByName(newPath).ordinal());
        // Rows of oldPath at every location move. SIZE, LASTMODIFY and LOCATION are kept.
        getWritableDatabase().update(TABLE, v, "PATH=?", new String[] {oldPath});
    }

    /** renameFile for each pair oldPaths[i], newPaths[i]. */
    public synchronized void renameFile(List<String> oldPaths, List<String> newPaths) {
        // Pairs run up to the shorter list; extra entries in the longer one are ignored.
        for (int i = 0; i < oldPaths.size() && i < newPaths.size(); i++) {
            renameFile(oldPaths.get(i), newPaths.get(i));
        }
    }

    /** Drops the rows of the files (path and location). */
    public synchronized void delete(List<XLFile> files) {
        SQLiteDatabase db = getWritableDatabase();
        // Each delete(f) runs inside this one transaction. The lock is reentrant, so the nested
        // synchronized call does not block.
        db.beginTransaction();
        try {
            for (XLFile f : files) {
                delete(f);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Drops the file's row; true when there was one. */
    public synchronized boolean delete(XLFile file) {
        return getWritableDatabase().delete(TABLE, "PATH=? AND LOCATION=?",
                new String[] {file.mPath, String.valueOf(file.mLocation)}) > 0;
    }

    /** Drops the rows of every file under the folder path (at any depth). */
    public synchronized void deleteFolderFiles(String path) {
        // The trailing "/" keeps a sibling such as "/a/bc" out when "/a/b" is deleted.
        String prefix = path.endsWith("/") ? path : path + "/";
        // A prefix compare instead of LIKE, so "%" and "_" in paths match literally. For example,
        // "/a/b/" compares the first 5 characters of PATH, at every location.
        getWritableDatabase().delete(TABLE, "substr(PATH, 1, ?)=?",
                new String[] {String.valueOf(prefix.length()), prefix});
    }

    /** The bytes of each category at one location. */
    public synchronized List<FileTypeSpaceInfo> getSpaceInfo(int location) {
        List<FileTypeSpaceInfo> list = new ArrayList<FileTypeSpaceInfo>();
        Cursor c = getReadableDatabase().rawQuery("SELECT TYPE, SUM(SIZE) FROM " + TABLE
                + " WHERE LOCATION=? GROUP BY TYPE ORDER BY TYPE", new String[] {String.valueOf(location)});
        try {
            while (c.moveToNext()) {
                list.add(new FileTypeSpaceInfo(c.getInt(0), c.getLong(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * NAME and PARENT are not read back; XLFile derives them from mPath.
     */
    private List<XLFile> query(String where, String[] args, String orderBy) {
        List<XLFile> files = new ArrayList<XLFile>();
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                XLFile f = new XLFile();
                f.mPath = c.getString(0);
                f.mSize = c.getLong(1);
                f.mLastModify = c.getLong(2);
                f.mType = XLFileTypeUtil.getFileCategoryTypeByOrdinal(c.getInt(3));
                f.mLocation = c.getInt(4);
                files.add(f);
            }
        } finally {
            c.close();
        }
        return files;
    }
}
