package com.ixtavex.downloadprovider.vod;

import com.ixtavex.downloadprovider.vod.protocol.EpisodeInfo;
import com.ixtavex.downloadprovider.vod.protocol.VodProtocolManager;

/**
 * Builds VodPlayerParams for the player.
 */
public class VodPlayerParamFactory {

	/**
	 * One episode for a file the app plays itself: a "file://" path on the phone or the device's
	 * URL. isAppInner marks a file the app downloaded (local_appinner); other files are
	 * local_system. The title is the path, which VodPlayerView.initTitle cuts to the file name.
	 */
	public static VodPlayerParams getParamFromLocalPath(String path, boolean isAppInner) {
		// mUrl also keys the play record in PlayRecordHelper, so the same path resumes where it
		// was left.
		EpisodeInfo episode = new EpisodeInfo();
		episode.mUrl = path;
		episode.mCurPlayUrl = path;
		episode.mTitle = path;
		episode.mTag = path;
		episode.mVodType = EpisodeInfo.VOD_TYPE_USE_SERVER;
		// A single episode, so there is no previous or next, and index 0 is the current one.
		episode.mHavePrev = false;
		episode.mHaveNext = false;

		VodPlayerParams params = new VodPlayerParams();
		params.mVodSourceType = isAppInner ? VodProtocolManager.VodSourceType.local_appinner
				: VodProtocolManager.VodSourceType.local_system;
		params.mEpisodeList.add(episode);
		params.mCurrentEpisodeIndex = 0;
		return params;
	}
}
