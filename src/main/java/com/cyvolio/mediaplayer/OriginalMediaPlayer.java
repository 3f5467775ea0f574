package com.cyvolio.mediaplayer;

import android.media.MediaPlayer;

/**
 * The inner player behind MediaPlayerProxy: a MediaPlayer with the two calls the proxy needs that
 * the framework player lacks. SoftMediaPlayer (native) and SystemMediaPlayer (the framework's own
 * player) extend it.
 */
public abstract class OriginalMediaPlayer extends MediaPlayer
{
	/**
	 * Both may throw IllegalStateException when the player's state does not allow the call.
	 */
	public abstract void changeVideoSize(int width, int height)
			throws IllegalStateException;

	/**
	 * SystemMediaPlayer always answers 0 here.
	 */
	public abstract int getDataSourceSpeed()
			throws IllegalStateException;
}
