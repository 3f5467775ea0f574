package com.ixtavex.downloadprovider.util;

/**
 * The MD5s (hex) of the video player library packages the player-library installer accepts, one
 * per CPU family. No library package is published for this app, so both are empty: no download
 * can match them and the installer installs nothing.
 */
public class UrlConfig {

    /**
     * Both values are fixed at compile time and never change while the app runs.
     */
    private static final String VOD_PLAYER_LIB_MD5_X86 = "";
    private static final String VOD_PLAYER_LIB_MD5_ARMV6VFP = "";

    /**
     * Returns the constant as it stands; no lookup or download happens here.
     */
    public static String getVodPlayerLibMD5X86() {
        return VOD_PLAYER_LIB_MD5_X86;
    }

    public static String getVodPlayerLibMD5Armv6vfp() {
        return VOD_PLAYER_LIB_MD5_ARMV6VFP;
    }
}
