package com.cyvolio.mediaplayer;

import android.view.SurfaceHolder;

/**
 * Holds the surface holder the soft player draws on with EGL; null when its display is detached.
 */
public class EGLUtil
{
	private static SurfaceHolder sSurfaceHolder = null;

	/**
	 * Pass null when the display is detached; the last holder set wins.
	 */
	public static void setSurfaceHolder(SurfaceHolder holder)
	{
		sSurfaceHolder = holder;
	}
}
