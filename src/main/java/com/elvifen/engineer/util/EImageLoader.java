/*
 * Sets up and hands out the process-wide Universal Image Loader instance. initImageLoder
 * configures the library singleton on its first call and on any later call only empties its memory
 * cache. getImageLoader and clearMomory both initialize lazily with the application context and
 * keep the instance in a static field, so whichever runs first decides the configuration.
 */
package com.elvifen.engineer.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class EImageLoader {
	/**
	 * Filled by the first getImageLoader or clearMomory call; calling initImageLoder alone never
	 * sets it.
	 */
	private static ImageLoader mImageLoader = null;
	
	private EImageLoader() {}
	
	public static void initImageLoder(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			File cacheDir = FileUtil.getImageCacheDir(context);
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
			        .build();
			// The memory cache is an LRU capped at 2 * 1024 * 1024 = 2,097,152 bytes and holds one
			// size per image. The disc cache has no limit and lives in FileUtil's image cache
			// directory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
			        .memoryCacheSize(2 * 1024 * 1024)
			        .denyCacheImageMultipleSizesInMemory()
			        .threadPoolSize(2)
			        .discCache(new UnlimitedDiscCache(cacheDir))
			        .defaultDisplayImageOptions(defaultOptions)
			        .build();
			ImageLoader.getInstance().init(config);
		} else {
			// Once configured, the singleton keeps its first configuration, so a repeat call only
			// frees cached bitmaps.
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
	
	public static ImageLoader getImageLoader(Context context) {
		if (mImageLoader == null) {
			initImageLoder(context.getApplicationContext());
			mImageLoader = ImageLoader.getInstance();
		}
		
		return mImageLoader;
	}
	
	public static void clearMomory(Context context) {
		if (mImageLoader == null) {
			initImageLoder(context.getApplicationContext());
			mImageLoader = ImageLoader.getInstance();
		}
		mImageLoader.clearMemoryCache();
	}
}
