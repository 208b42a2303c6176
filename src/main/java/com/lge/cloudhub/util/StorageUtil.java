package com.lge.cloudhub.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Utility Class for Storage
 * @classname StorageUtil
 */
public class StorageUtil {

	
	
	
	/** 
	 * Return Thumbnail Cache Directory
	 * @return Directory Path String
	 * @param context
	 */
	public static String getThumbnailCacheDir(Context context) {
		// getExternalCacheDir() can return null, in which case this concatenation yields the path
		// "null/thumbnails".
		String thumbnailCacheDir = context.getExternalCacheDir() + "/thumbnails";
		// The directory is created on demand, so callers may assume it exists unless mkdir fails.
		if(!FileUtil.exist(thumbnailCacheDir))
			FileUtil.mkdir(thumbnailCacheDir);
		return thumbnailCacheDir;
	}
	
	/** 
	 * Clear Thumbnail Cache Directory content
	 * @param context
	 */
	public static void clearThumbnailCacheDir(Context context) {
		File thumbnailDir = new File(getThumbnailCacheDir(context));
		// listFiles() returns null when the path is not a readable directory; both nulls collapse
		// to an empty array.
		File[] cacheFiles = thumbnailDir!=null?thumbnailDir.listFiles():new File[0];
		if(cacheFiles==null) cacheFiles = new File[0];
		// Only direct children are deleted; a subdirectory that is not empty stays because
		// File.delete fails on it.
		for(File cacheFile:cacheFiles) {
			cacheFile.delete();
		}
	}
	
	
	
	public static String getExternalSDPath() {
		String rt = "/storage/external_SD";
		return rt;
	}
	
	public static String getExternalStoragePath() {
		File dir = Environment.getExternalStorageDirectory();
		// Returns null when the platform reports no external storage directory.
		return dir!=null?dir.getPath():null;
	}


	
	
	
	
}
