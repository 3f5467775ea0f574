package com.cyvolio.mediaplayer;

/**
 * A play-list URL made of the slices of one episode. Its only user (VodUtil.createSlicedPlayUrl,
 * which nothing calls) gives it no slice, so makeUrl() has nothing to join and returns null.
 */
public class PlayListUrl
{
	public PlayListUrl()
	{
	}

	/**
	 * Callers must handle null: this never returns a URL.
	 */
	public String makeUrl()
	{
		return null;
	}
}
