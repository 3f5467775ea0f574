/*
 * Abstract base activity that gives subclasses an image loader field.
 */
package com.dm.xunlei.udisk.ImageReader;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
	/**
	 * Library singleton, so every subclass instance shares one loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
