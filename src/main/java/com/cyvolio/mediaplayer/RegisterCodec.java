package com.cyvolio.mediaplayer;

/**
 * Made before each soft player is set up. The codecs themselves are registered by the native
 * libraries when they load (SoftMediaPlayer.native_init); there is nothing more to do in Java.
 */
public class RegisterCodec
{
	/**
	 * Making one has no effect; it does no work of its own.
	 */
	public RegisterCodec()
	{
	}
}
