/*
 * Sets up the single global ImageLoader, and must run before any image is shown. The default
 * options cache every image in memory and on disk, and the disk cache lives in a directory under
 * cacheDir with no size limit.
 */
package com.branetra.schoolyard.image;

import android.content.Context;

import com.branetra.schoolyard.configs.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 图片加载配置
 */
public class ImageLoaderConfig {

	/**
	 * 初始化 ImageLoader，图片缓存在 cacheDir（SD卡不可用时在应用缓存目录）
	 */
	public static void initImageLoader(Context context, String cacheDir) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Constants.BITMAP_RGB).build();
		// Priority NORM_PRIORITY - 2 (5 - 2 = 3) keeps loading behind the UI thread. LIFO serves
		// the newest request first, so images just scrolled to load before older ones. Only one
		// size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, cacheDir)))
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
}
