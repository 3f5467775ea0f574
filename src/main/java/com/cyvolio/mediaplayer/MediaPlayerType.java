package com.cyvolio.mediaplayer;

/**
 * Which inner player MediaPlayerProxy builds: undefined (let the proxy decide), the system
 * player, or the soft (native) player.
 */
public enum MediaPlayerType
{
	/**
	 * Undefined leaves the choice to the proxy, which needs isSoFileOk for the soft player.
	 */
	MediaPlayer_Undefined,
	MediaPlayer_System,
	MediaPlayer_SoftPlayer
}
