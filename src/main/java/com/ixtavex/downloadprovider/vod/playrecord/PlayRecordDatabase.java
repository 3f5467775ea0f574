/*
 * Keeps one row per play URL with the position reached, in a SQLite file reached through a
 * singleton tied to the current application context. PlayRecordHelper builds records and calls
 * save; readers call getRecordByPlayUrl. Both methods lock the instance, so a save and a read
 * through it never interleave.
 */
package com.ixtavex.downloadprovider.vod.playrecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.vod.playrecord.PlayRecordHelper.PlayRecord;

/**
 * The video play records, one per play URL, in play_record.db on the application context
 * (AndroidConfig.init).
 */
public class PlayRecordDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "play_record.db";
    private static final int DB_VERSION = 1;
    static final String TABLE = "play_record";

    private static PlayRecordDatabase sInstance;

    public static synchronized PlayRecordDatabase getInstance() {
        // Follows the application context AndroidConfig holds (one per process; a new one in
        // each Robolectric test).
        Context context = AndroidConfig.getContext();
        // The context is compared by identity. Any other context object gets a fresh helper on the
        // same file name.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new PlayRecordDatabase(context);
        }
        return sInstance;
    }

    private final Context mContext;

    private PlayRecordDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on url allows at most one row per URL, which save's replace relies on.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, played_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored position instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Adds or replaces the record of record.url. */
    synchronized void save(PlayRecord record) {
        ContentValues v = new ContentValues();
        v.put("url", record.url);
        v.put("played_time", record.played_time);
        // With CONFLICT_REPLACE, a row that has the same url is deleted before the insert. Saving
        // 5000 and then 8000 for one URL leaves only 8000.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The record of url, or null. */
    public synchronized PlayRecord getRecordByPlayUrl(String url) {
        if (url == null) {
            return null;
        }
        Cursor c = getReadableDatabase().query(TABLE,
                new String[] {"url", "played_time"},
                "url=?", new String[] {url}, null, null, null);
        try {
            // An empty cursor returns false here, so an unknown URL gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            PlayRecord r = new PlayRecord();
            r.url = c.getString(0);
            // Column indexes follow the projection above: 0 is url, 1 is played_time.
            r.played_time = c.getInt(1);
            return r;
        } finally {
            c.close();
        }
    }
}
