package com.ixtavex.downloadprovider.model.protocol.update;

import java.util.ArrayList;
import java.util.List;

/**
 * The update server's answer (see UpdateBox for its JSON form).
 */
public class UpdateInfo {
    /** 0 no update, 1 or 2 an optional update, 3 a forced one. */
    public int mValue;
    public String mLatestVersion;
    /** Where the new APK is downloaded from. */
    public String mLatestUrl;
    /** Days to wait before an optional update is offered again. */
    public int mDelayDay;
    /** The server's time in seconds. */
    public long mServerTime;
    /** 2: offer the update through an installed market app first. */
    public int mUpdateFrom;
    /**
     * Never null; it is empty when the server lists no markets.
     */
    public List<MarketInfo> mMarketInfoList = new ArrayList<MarketInfo>();

    /**
     * A market app that can install the update; markets sort by priority, the lowest first.
     */
    public static class MarketInfo implements Comparable<MarketInfo> {
        public String packageName;
        public int priority;

        @Override
        public int compareTo(MarketInfo another) {
            // This compares without subtracting, so extreme priorities cannot overflow.
            return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
        }
    }
}
