package com.ixtavex.downloadprovider.vod;

import com.ixtavex.downloadprovider.vod.protocol.EpisodeInfo;
import com.ixtavex.downloadprovider.vod.protocol.VodProtocolManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What VodPlayerActivity plays: the source type and the episodes, one of them current. Passed in
 * the intent extra "intent_key_vod_player_params".
 */
public class VodPlayerParams implements Serializable {
	/**
	 * Fixed, so a serialized instance still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 2694721043154018553L;

	public VodProtocolManager.VodSourceType mVodSourceType = VodProtocolManager.VodSourceType.normal;
	public List<EpisodeInfo> mEpisodeList = new ArrayList<EpisodeInfo>();
	/**
	 * Index into mEpisodeList; 0 with an empty list means there is no current episode.
	 */
	public int mCurrentEpisodeIndex = 0;

	/**
	 * Null when there is no episode or the index is out of the list.
	 */
	public EpisodeInfo getCurrentEpisode() {
		// The list is public and may be set to null; -1 or an index past the end also gives null
		// instead of an exception.
		if (mEpisodeList == null || mCurrentEpisodeIndex < 0
				|| mCurrentEpisodeIndex >= mEpisodeList.size()) {
			return null;
		}
		return mEpisodeList.get(mCurrentEpisodeIndex);
	}
}
