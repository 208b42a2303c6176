package com.lge.gallery.data;

import android.util.Size;

/**
 * One media row queued for background caching.
 */
public interface ImageCacheRequestInfo {
    Path getPath();

    String getFilePath();

    long getDateInMs();

    long getDateModifiedInSec();

    int getBucketId();

    String getMimeType();

    boolean isImage();

    int getId();

    Size getSize();
}
