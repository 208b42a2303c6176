/*
 * Application object that owns the app-wide services: data manager, image cache, thread pool,
 * download cache and screen-rotation manager. Each getter is synchronized and creates its service
 * on first use, so concurrent callers share one instance. onCreate initializes the configuration
 * helpers and hands the thread pool to the operation manager. The object also stores the
 * block-access and MHL-order settings that other code reads back.
 */
package com.android.gallery3d.app;

import android.app.Application;
import android.content.Context;

import com.lge.gallery.LGConfig;
import com.lge.gallery.app.OperationManager;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.DataSourceManager;
import com.lge.gallery.data.DownloadCache;
import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.data.cache.FacadeImageCacheService;
import com.lge.gallery.sys.ScreenRotationManager;
import com.lge.gallery.util.CommonDefine;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ThreadPool;

import java.io.File;

public class GalleryAppImpl extends Application implements GalleryApp {
    /**
     * 64 * 1024 * 1024 = 67,108,864 bytes, the capacity passed to the download cache.
     */
    private static final long DOWNLOAD_CAPACITY = 64 * 1024 * 1024; // 64M

    private ThreadPool mThreadPool;
    private DataManager mDataManager;
    private ImageCacheService mImageCacheService;
    private DownloadCache mDownloadCache;

    private ScreenRotationManager mScreenRotationManager;
    /**
     * Starts as NONE; the MHL order below stays null until setMhlOrder is called.
     */
    private CommonDefine.BlockAccessType mBlockAccess = CommonDefine.BlockAccessType.NONE;
    private CommonDefine.MhlOrder mMhlOrderBy;

    @Override
    public void onCreate() {
        super.onCreate();
        LGConfig.initialize(this);
        GalleryUtils.initialize(this);
        OperationManager opManager = OperationManager.getInstance();
        // The executor is set before clear, and getThreadPool creates the pool here if it does not
        // exist yet.
        opManager.setExecutor(getThreadPool());
        opManager.clear();
    }

    @Override
    public CommonDefine.BlockAccessType getBlockAccess() {
        return mBlockAccess;
    }

    @Override
    public void setBlockAccess(CommonDefine.BlockAccessType access) {
        mBlockAccess = access;
    }

    @Override
    public void setMhlOrder(CommonDefine.MhlOrder order) {
        mMhlOrderBy = order;
    }

    @Override
    public CommonDefine.MhlOrder getMhlOrder() {
        return mMhlOrderBy;
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public synchronized DataManager getDataManager(boolean connectService) {
        // connectService is used only on the first call; later calls return the existing manager
        // whatever flag they pass.
        if (mDataManager == null) {
            mDataManager = new DataManager(this);
            DataSourceManager.initializeDataSource(this, mDataManager, connectService);
        }
        return mDataManager;
    }

    @Override
    public synchronized DataManager getDataManager() {
        return getDataManager(true);
    }

    @Override
    public synchronized ImageCacheService getImageCacheService() {
        if (mImageCacheService == null) {
            mImageCacheService = new FacadeImageCacheService(getAndroidContext());
        }
        return mImageCacheService;
    }

    @Override
    public synchronized ThreadPool getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }

    @Override
    public synchronized DownloadCache getDownloadCache() {
        if (mDownloadCache == null) {
            File cacheDir = new File(getExternalCacheDir(), "download");
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
            // The result of mkdirs is not relied on. This second check catches both a failed
            // create and a plain file already at that path, and it throws rather than build a
            // cache without a directory.
            if (!cacheDir.isDirectory()) {
                throw new RuntimeException("fail to create: " + cacheDir.getAbsolutePath());
            }
            mDownloadCache = new DownloadCache(this, cacheDir, DOWNLOAD_CAPACITY);
        }
        return mDownloadCache;
    }

    @Override
    public synchronized boolean hasScreenRotationManager() {
        return mScreenRotationManager != null;
    }

    @Override
    public synchronized ScreenRotationManager getScreenRotationManager() {
        if (mScreenRotationManager == null) {
            mScreenRotationManager = new ScreenRotationManager(this);
        }
        return mScreenRotationManager;
    }
}
