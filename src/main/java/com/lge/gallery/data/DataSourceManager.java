/*
 * Registers the app's media sources with a DataManager. The fixed set (local variants, sharing,
 * combo, cluster, filter, snail, URI) is added at once; cloud sources follow either on the calling
 * thread or later through an OperationManager operation. Cloud sources are first gathered in a
 * prefix-keyed map and handed to the manager in one addAndReplaceMediaSources call. A second
 * initializeDataSource call returns early once the manager reports any source. The class lock
 * guards only initializeDataSource, so deferred cloud setup runs outside it.
 */
package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.LGConfig;
import com.lge.gallery.app.Operation;
import com.lge.gallery.app.OperationManager;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.smartshare.dmp.SmartshareSource;
import com.lge.gallery.smartshare.homecloud.HomeCloudSource;
import com.lge.gallery.webalbum.common.CloudHubHelper;
import com.lge.gallery.webalbum.common.CloudInfo;
import com.lge.gallery.webalbum.common.PublicCloudSource;
import com.lge.gallery.webalbum.uplusbox.UplusBoxSource;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class DataSourceManager {
    private static final String UPLUSBOX_PROVIDER_AUTHORITY = "com.lge.gallery.webalbum.cloudcontentprovider";
    private static final String UPLUSBOX_URI_IMAGE_ALBUMS = "content://com.lge.gallery.webalbum.cloudcontentprovider/albums";
    private static final String UPLUSBOX_URI_IMAGES = "content://com.lge.gallery.webalbum.cloudcontentprovider/photos";

    /**
     * Collects sources in a LinkedHashMap keyed by prefix, so they reach the DataManager in the
     * order they were added.
     */
    private static class DataManagerWrapper {

        HashMap<String, MediaSource> mSourceMap = new LinkedHashMap<String, MediaSource>();

        /**
         * put replaces any source already stored under the same prefix and keeps that key's first
         * position in the map.
         */
        void addMediaSource(MediaSource source, boolean needReplace) {
            mSourceMap.put(source.getPrefix(), source);
        }

        /**
         * Passes the whole map to the DataManager in a single call, after all cloud sources are
         * collected.
         */
        void addAllMediaSource(DataManager dataManager) {
            dataManager.addAndReplaceMediaSources(mSourceMap);
        }
    }

    /**
     * Returns without changes when either argument is null or the manager already holds sources.
     * bInstantSOP true adds cloud sources on this thread; false queues a named Operation with the
     * Android context.
     */
    public static synchronized void initializeDataSource(
            final GalleryApp application,
            final DataManager dataManager, boolean bInstantSOP) {
        if (dataManager == null || application == null) {
            return;
        }

        if (dataManager.getSourceSize() != 0) {
            return;
        }

        dataManager.addMediaSource(new LocalSource(application), true);

        dataManager.addMediaSource(new SmartshareSource(application), true);

        dataManager.addMediaSource(new HomeCloudSource(application), true);

        dataManager.addMediaSource(new ComboSource(application), true);

        dataManager.addMediaSource(new ClusterSource(application), true);
        dataManager.addMediaSource(new FilterSource(application), true);
        dataManager.addMediaSource(new SnailSource(application), true);

        /* File lock */
        if (LGConfig.Feature.FILE_LOCK) {
            // The extra LocalSource instances differ only by their prefix string; the "locklocal"
            // one is registered only when the file lock feature is on.
            dataManager.addMediaSource(new LocalSource(application, "locklocal"),
                    true);
        }

        dataManager.addMediaSource(
                new LocalSource(application, "qtheater"), true);

        if (LGConfig.Feature.MEMORIES_ALBUM) {
            dataManager.addMediaSource(new MemoriesSource(application,
                    "memories"), true);
        }

        dataManager.addMediaSource(new LocalSource(application, "otg"),
                true);

        /* External media file uri */
        dataManager.addMediaSource(new UriSource(application), true);

        if (bInstantSOP) {
            initializeCloudSource(application, dataManager);
        } else {
            OperationManager manager = OperationManager.getInstance();
            // The operation captures the same application and dataManager, so the cloud sources
            // end up in the manager that received the local sources.
            Operation op = new Operation("initializeCloudSource") {

                @Override
                public void execute() {
                    initializeCloudSource(application, dataManager);
                }
            };
            manager.add(application.getAndroidContext(), op);
        }
    }

    private static void initializeCloudSource(
            final GalleryApp application,
            final DataManager dataManager) {

        DataManagerWrapper managerWrap = new DataManagerWrapper();

        if (managerWrap == null || application == null) {
            return;
        }

        Context context = application.getAndroidContext();

        // This cloud source is always added and is given its provider authority plus album and
        // photo URIs.
        managerWrap.addMediaSource(new UplusBoxSource(application, new CloudInfo(
                "uplusbox", UPLUSBOX_PROVIDER_AUTHORITY,
                UPLUSBOX_URI_IMAGE_ALBUMS, UPLUSBOX_URI_IMAGES)), true);
        // The public cloud sources are added only when CloudHubHelper reports the hub available;
        // otherwise only the source above is handed over.
        if (CloudHubHelper.isAvailableCloudHub(context)) {
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "tcloud"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "dropbox"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "boxnet"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "onedrive"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "gdrive"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "daumcloud"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "ndrive"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "sugarsync"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "locker"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "vivosync"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "ucloud"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "aucloud"), true);
            managerWrap.addMediaSource(
                    new PublicCloudSource(application, "lgcloud"), true);
        }

        managerWrap.addAllMediaSource(dataManager);
    }
}
