/*
 * Mode constants; in MODE_ACTUAL, BpUrlLoader sleeps after each body read.
 */
package com.ixtavex.downloadprovider.bp.url;

public interface IBpUrlLoader {

	
	public static int MODE_ACTUAL = 0;
	public static int MODE_DREAM = 1;

	
	public void setMode(int mode);
}
