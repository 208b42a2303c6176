package com.lge.gallery.appinterface;

import android.content.Context;

import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.util.ThreadPool;

/**
 * What a view or a helper needs from the component hosting it: the media data and the shared
 * background services.
 */
public interface GalleryContext {
    public DataManager getDataManager();

    public ImageCacheService getImageCacheService();

    public ThreadPool getThreadPool();

    public Context getAndroidContext();
}
