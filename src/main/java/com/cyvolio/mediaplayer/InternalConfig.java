package com.cyvolio.mediaplayer;

import android.os.Build;

/**
 * State of the soft player's native libraries. isSoFileOk is set only when loadLibraries or
 * loadLibrariesByPath loaded them; until then the proxy always uses the system player.
 */
public class InternalConfig
{
	/**
	 * Stays false when loading fails, and then no soft player is ever chosen.
	 */
	public static boolean isSoFileOk = false;

	/** Whether the soft player supports every CPU; without its libraries it supports none. */
	public static boolean allSupport = false;

	/** The CPU architecture of this device, logged when the libraries are loaded. */
	public static String cpuarch = Build.CPU_ABI;
}
