package com.lge.gallery.appinterface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.DownloadCache;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.sys.ScreenRotationManager;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.ThreadPool;

/**
 * The application: owner of the services shared by every screen.
 */
public interface GalleryApp {
    public DataManager getDataManager();

    /**
     * connectService tells whether the data sources are set up with their services connected;
     * it counts only on the first call.
     */
    public DataManager getDataManager(boolean connectService);

    public ImageCacheService getImageCacheService();

    public DownloadCache getDownloadCache();

    public ThreadPool getThreadPool();

    public Context getAndroidContext();

    public Resources getResources();

    public ContentResolver getContentResolver();

    public CommonDefine.BlockAccessType getBlockAccess();

    public void setBlockAccess(CommonDefine.BlockAccessType access);

    public CommonDefine.MhlOrder getMhlOrder();

    public void setMhlOrder(CommonDefine.MhlOrder order);

    public boolean hasScreenRotationManager();

    public ScreenRotationManager getScreenRotationManager();
}
