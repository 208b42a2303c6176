package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;

import java.io.File;

/**
 * The application's store of downloaded files: a directory and the number of bytes it may hold.
 */
public class DownloadCache {
    private final GalleryApp mApplication;
    private final File mRoot;
    private final long mCapacity;

    public DownloadCache(GalleryApp application, File root, long capacity) {
        mApplication = application;
        mRoot = root;
        mCapacity = capacity;
    }
}
