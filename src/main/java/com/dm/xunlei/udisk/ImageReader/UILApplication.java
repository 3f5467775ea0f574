package com.dm.xunlei.udisk.ImageReader;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Sets up the image loader that ImagePagerActivity uses. The app has one ImageLoader: when
 * BrothersApplication has already set it up, init keeps that configuration (UIL only logs a warning).
 */
public class UILApplication {

	/**
	 * Most recently requested images load first (LIFO), and the memory cache keeps one decoded
	 * size per image. The disc cache names files by an MD5 hex string of the image key.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
}
