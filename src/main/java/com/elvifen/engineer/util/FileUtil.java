package com.elvifen.engineer.util;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUtil {
	/** 
	 * sd card state
	 * @return boolean
	 */
	public static boolean isSDCardSetup() {
		String sdCardStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a card mounted read-only returns false.
		return sdCardStatus.equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
    /**
     * mkdir e_daiwei/files dir under the external storage directory
     * @return File file object: apk file dir.
     * @throws FileNotFoundException File not find.
     */
	public static File getApkFileDir() throws FileNotFoundException {
		String dirPath = File.separator + "e_daiwei" + File.separator + "files";
		File dir = new File(Environment.getExternalStorageDirectory(), dirPath);
		// The mkdirs result is ignored. The check below catches any failure, including a plain
		// file sitting at that path.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.exists() || !dir.isDirectory()) {
			throw new FileNotFoundException("Can not find directory.");
		}
		LogUtil.v("apk dir:" + dir.getAbsolutePath());
		return dir;
	}
	
	/**
	 * @param context: Context
	 * @return File image cache dir: cache directory + /images/
	 */
	public static File getImageCacheDir(Context context) {
		String cacheDirPath = File.separator + "images";
		File cacheDir = StorageUtils.getCacheDirectory(context);
		File imageCacheDir = new File(cacheDir, cacheDirPath);
		// mkdir creates only the last level, so this fails if the cache root is missing. On
		// failure the cache root itself is returned instead of null.
		if (!imageCacheDir.exists()) {
			if (!imageCacheDir.mkdir()) {
				imageCacheDir = cacheDir;
			}
		}
		
		return imageCacheDir;
	}
	
	/**
	 * @param context: Context
	 * @return File head image dir: cache directory + /headImage/
	 */
	public static File getHeadImageDir(Context context) {
		String cacheDirPath = File.separator + "headImage";
		File cacheDir = StorageUtils.getCacheDirectory(context);
		File headImageDir = new File(cacheDir, cacheDirPath);
		if (!headImageDir.exists()) {
			if (!headImageDir.mkdir()) {
				headImageDir = cacheDir;
			}
		}
		
		return headImageDir;
	}
	
	/**
	 * @param context: Context
	 * @return File small picture dir: cache directory + /smallpic/
	 */
	public static File getSmallpicDir(Context context) {
		String cacheDirPath = File.separator + "smallpic";
		File cacheDir = StorageUtils.getCacheDirectory(context);
		File smallpicDir = new File(cacheDir, cacheDirPath);
		if (!smallpicDir.exists()) {
			if (!smallpicDir.mkdir()) {
				smallpicDir = cacheDir;
			}
		}
		
		return smallpicDir;
	}
	
	/**
	 * get cache size
	 * @return cache size in MB
	 */
	public static long getCahceSize(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// Integer division truncates: 1.9 MB of files reports 1, and anything under 1 MB reports
		// 0.
		return getFileSize(cacheDir) / (1024 * 1024);
	}
	
	/**
	 * Sums file lengths recursively. A null listFiles result (I/O error, no permission) counts as
	 * an empty directory.
	 */
	private static long getFileSize(File fileDir) {
		long size = 0L;
		if (fileDir.isDirectory()) {
			File[] subFiles = fileDir.listFiles();
			if (subFiles != null) {
				for (File subFile : subFiles) {
					size += getFileSize(subFile);
				}
			}
		} else {
			size = size + fileDir.length();
		}
		
		return size;
	}
	
	/**
	 * clear cache
	 */
	public static void clearCache(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		deleteFile(cacheDir);
	}
	
	/**
	 * Deletes files only. Directories, including the images, headImage and smallpic subfolders,
	 * stay in place, emptied.
	 */
	private static void deleteFile(File fileDir) {
		if (fileDir.isDirectory()) {
			File[] subFiles = fileDir.listFiles();
			if (subFiles != null) {
				for (File subFile : subFiles) {
					deleteFile(subFile);
				}
			}
		} else {
			fileDir.delete();
		}
	}
	
}
