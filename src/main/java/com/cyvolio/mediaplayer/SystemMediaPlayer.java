package com.cyvolio.mediaplayer;

/**
 * The system (framework) player. It plays everything itself; the two extras of the soft player
 * have no counterpart here.
 */
public class SystemMediaPlayer extends OriginalMediaPlayer
{
	public SystemMediaPlayer()
	{
		// The framework player does all its own setup; the overrides below only fill the two
		// soft-player extras.
		super();
	}

	/**
	 * The system player scales the video to the surface itself, so there is nothing to change.
	 */
	@Override
	public void changeVideoSize(int width, int height)
			throws IllegalStateException
	{
	}

	/**
	 * The system player does not report its download speed: 0.
	 */
	@Override
	public int getDataSourceSpeed()
			throws IllegalStateException
	{
		return 0;
	}
}
