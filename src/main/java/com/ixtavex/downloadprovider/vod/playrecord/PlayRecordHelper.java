package com.ixtavex.downloadprovider.vod.playrecord;

import com.ixtavex.downloadprovider.vod.protocol.EpisodeInfo;
import com.ixtavex.downloadprovider.vod.protocol.VodProtocolManager;

/**
 * Saves where each video was left off, keyed by the episode's URL, and reads it back.
 */
public class PlayRecordHelper {

    /** One video's record; played_time is the position in ms. */
    public static class PlayRecord {
        public String url;
        public int played_time;
    }

    /**
     * Holds no state; every call goes to PlayRecordDatabase.getInstance(), which follows the
     * current context.
     */
    private static final PlayRecordHelper sInstance = new PlayRecordHelper();

    public static PlayRecordHelper getInstance() {
        return sInstance;
    }

    private PlayRecordHelper() {
    }

    /** Records ep's current position (mCurPlayPos) under its URL; an episode without URL is skipped. */
    public void insertPlayRecordToDB(EpisodeInfo ep, VodProtocolManager.VodSourceType sourceType) {
        if (ep == null || ep.mUrl == null) {
            return;
        }
        PlayRecord r = new PlayRecord();
        r.url = ep.mUrl;
        // Saving the same URL again overwrites the earlier position.
        r.played_time = ep.mCurPlayPos;
        PlayRecordDatabase.getInstance().save(r);
    }

    /** ep's record, or null. */
    public PlayRecord getRecord(EpisodeInfo ep) {
        // ep.mUrl may be null here; the database then answers null.
        return ep == null ? null : PlayRecordDatabase.getInstance().getRecordByPlayUrl(ep.mUrl);
    }
}
