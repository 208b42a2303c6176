/*
 * Shared constants for media set paths, a bucket ID sentinel, and the bucket columns queried from
 * MediaStore for images and videos.
 */
package com.lge.gallery.util;

import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;

public class MediaConstants {
    public static final String FAVORITE_ALBUM_PATH = "/local/favorite";
    public static final String TIMESTAMP_YEAR_ALBUM_PATH = "/local/time/year/all";
    public static final String TIMESTAMP_MONTH_ALBUM_PATH = "/local/time/month/all";
    public static final String TIMESTAMP_DAY_ALBUM_PATH = "/local/time/day/all";
    public static final String COLLECTIONS_PATH = "/local/collections";
    public static final String SINGLE_VIDEO_PATH = "/local/singlevideo/1";
    public static final String PATH_PREFIX_QTHEATER = "qtheater";
    /**
     * Built from PATH_PREFIX_QTHEATER, giving "/qtheater/all/1".
     */
    public static final String QTHEATER_ALL_BUCKET_PATH = "/" + PATH_PREFIX_QTHEATER + "/all/1";
    /**
     * Unlike the other path constants here, this one has no leading slash.
     */
    public static final String OTG_ALBUM_PATH = "otg";
    public static final String SECURE_ALBUM_PATH = "/local/secure";
    public static final String ALLFILES_ALBUM_PATH = "/local/allfiles";
    
    /**
     * Marks that no bucket ID applies.
     */
    public static final int BUCKET_ID_IS_NOT_USED = -1;
    
    /**
     * Bucket query columns for images, with the ID first and the display name second, so cursor
     * column 0 is the ID; the video array below keeps the same order.
     */
    public static final String[] BUCKET_PROJECTION_IMAGES = new String[] {
        ImageColumns.BUCKET_ID,
        ImageColumns.BUCKET_DISPLAY_NAME,
    };
    
    public static final String[] BUCKET_PROJECTION_VIDEOS = new String[] {
        VideoColumns.BUCKET_ID,
        VideoColumns.BUCKET_DISPLAY_NAME,
    };
}
