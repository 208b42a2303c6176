/*
 * Turns SmartShare paths into media objects for the network's media servers, or for another kind
 * of server when a subclass passes its own prefix, storage type and source type. createMediaObject
 * matches a path and builds one of four things: the list of servers, one server's images or
 * videos, one server's images and videos merged, or a single item. The storage type picks the
 * provider's URIs and paths through SmartShareUtil. The source type is copied into every set and
 * album it creates. Item lookups by id go through the nested ServerAlbum, which also creates or
 * refreshes each DlnaMediaItem.
 */
package com.lge.gallery.smartshare.dmp;

import android.database.Cursor;
import android.net.Uri;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.DateTakenComparator;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.smartshare.RemoteAlbum;
import com.lge.gallery.smartshare.RemoteAlbumSet;
import com.lge.gallery.smartshare.common.DlnaMediaItem;
import com.lge.gallery.smartshare.common.SmartShareCommonSource;
import com.lge.gallery.smartshare.common.SmartShareUtil;
import com.lge.gallery.util.CommonDefine;

import java.util.ArrayList;

/**
 * Source of the media servers found on the network (DLNA, storage type 1024):
 * "/smartshare/{image,video,all}" list the servers, "/smartshare/{image,video}/serverId" hold a
 * server's images or videos, "/smartshare/all/serverId" both merged, and
 * "/smartshare/{image,video}/item/id" are the items.
 */
public class SmartshareSource extends SmartShareCommonSource {
    /**
     * Storage type of the network's media servers; SmartShareUtil maps it to the provider's image
     * and video URIs and paths.
     */
    private static final int STORAGE_TYPE_DLNA = 1024;

    /**
     * Both are fixed at construction and handed down unchanged to the sets and albums created
     * below.
     */
    private final int mStorageType;
    private final int mSourceType;

    public SmartshareSource(GalleryApp application) {
        this(application, "smartshare", STORAGE_TYPE_DLNA, CommonDefine.SOURCE_TYPE_SMARTSHARE_DMP);
    }

    /**
     * A source of the same kind of servers under another prefix, storage type and source type.
     */
    protected SmartshareSource(GalleryApp application, String prefix, int storageType,
            int sourceType) {
        // The prefix becomes the first path segment, and SmartshareAlbumSet looks up its server
        // list under it.
        super(application, prefix);
        mStorageType = storageType;
        mSourceType = sourceType;
    }

    /**
     * The name of the server list.
     */
    protected int getSetNameId() {
        // HomeCloudSource overrides this to give its server list a different title.
        return R.string.sp_nearby_device_SHORT;
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        DataManager dataManager = mApplication.getDataManager();
        // The path's numeric parts are read back with getIntVar(0) right after matching, so each
        // case reads the server or item id before any later match call on the path.
        switch (mMatcher.match(path)) {
            case SMARTSHARE_IMAGE_ALBUMSET:
            case SMARTSHARE_VIDEO_ALBUMSET:
            case SMARTSHARE_ALL_ALBUMSET:
                // The image, video and all lists share one set class; it receives both the image
                // and the video URI of this storage type.
                return new SmartshareAlbumSet(path, mApplication,
                        mApplication.getResources().getString(getSetNameId()),
                        new RemoteAlbumSet.RemoteAlbumSetData(
                                SmartShareUtil.getImagesURI(mStorageType),
                                SmartShareUtil.getVideosURI(mStorageType)), mSourceType);
            case SMARTSHARE_IMAGE_ALBUM:
            case SMARTSHARE_VIDEO_ALBUM: {
                int serverId = mMatcher.getIntVar(0);
                // The server's name is read from the provider when the album is created; it is ""
                // when the server is not known.
                return new ServerAlbum(path, mApplication, serverId,
                        mMatcher.match(path) == SMARTSHARE_IMAGE_ALBUM,
                        SmartshareAlbumSet.getServerName(mApplication, getPrefix(), serverId),
                        mStorageType, mSourceType);
            }
            case SMARTSHARE_ALL_ALBUM: {
                int serverId = mMatcher.getIntVar(0);
                // For server 7, this builds the image album under
                // SmartShareUtil.getImagePath(storageType) plus "7" and the video album under the
                // matching video path, then merges the two by date taken.
                MediaSet images = dataManager.getMediaSet(
                        SmartShareUtil.getImagePath(mStorageType).getChild(serverId));
                MediaSet videos = dataManager.getMediaSet(
                        SmartShareUtil.getVideoPath(mStorageType).getChild(serverId));
                return new SmartshareMergeAlbum(path,
                        DateTakenComparator.getInstance(mApplication.getAndroidContext()),
                        new MediaSet[] {images, videos});
            }
            case SMARTSHARE_IMAGE_ITEM:
            case SMARTSHARE_VIDEO_ITEM: {
                // A one-id list is passed; entry 0 of the returned array belongs to that id.
                ArrayList<Integer> ids = new ArrayList<Integer>();
                ids.add(mMatcher.getIntVar(0));
                boolean isImage = mMatcher.match(path) == SMARTSHARE_IMAGE_ITEM;
                MediaItem item = getMediaItemsById(isImage, ids)[0];
                // A null entry means the provider had no row for the id, so the path is rejected
                // with an exception instead of returning null.
                if (item == null) {
                    throw new RuntimeException("no such item: " + path);
                }
                return item;
            }
            default:
                // Any path the matcher does not recognise is an error.
                throw new RuntimeException("bad path: " + path);
        }
    }

    @Override
    protected Path getImageItemPath() {
        return SmartShareUtil.getImageItemPath(mStorageType);
    }

    @Override
    protected Path getVideoItemPath() {
        return SmartShareUtil.getVideoItemPath(mStorageType);
    }

    @Override
    protected MediaItem[] getMediaItemsById(boolean isImage, ArrayList<Integer> ids) {
        // Delegates to ServerAlbum so that items found by id are built with the same classes as
        // those loaded with an album.
        return ServerAlbum.getItemsById(mStorageType, mApplication, isImage, ids);
    }

    @Override
    public int getSourceType() {
        return mSourceType;
    }

    /**
     * The images or the videos of one server; its items are DlnaMediaItems.
     */
    private static class ServerAlbum extends RemoteAlbum {
        /**
         * The same item class serves both images and videos; DlnaMediaItem works out which one it
         * holds from its path.
         */
        private static final InstanceInformation ITEM_CLASSES =
                new InstanceInformation(DlnaMediaItem.class, DlnaMediaItem.class);

        private final int mSourceType;

        ServerAlbum(Path path, GalleryApp application, int serverId, boolean isImage,
                String name, int storageType, int sourceType) {
            super(path, application, serverId, isImage, name, storageType);
            mSourceType = sourceType;
        }

        @Override
        public int getSourceType() {
            return mSourceType;
        }

        static MediaItem[] getItemsById(int storageType, GalleryApp application,
                boolean isImage, ArrayList<Integer> ids) {
            return getMediaItemById(storageType, application, isImage, ids, ITEM_CLASSES);
        }

        @Override
        protected MediaItem loadOrUpdateItem(Path path, Cursor cursor, DataManager dataManager,
                GalleryApp app, boolean isImage, int bucketId) {
            // The peek and the create-or-update run under the data manager's lock, so two loaders
            // of the same path cannot each find nothing and build two separate objects.
            synchronized (DataManager.LOCK) {
                DlnaMediaItem item = (DlnaMediaItem) dataManager.peekMediaObject(path);
                if (item == null) {
                    item = new DlnaMediaItem(path, app, cursor);
                } else {
                    // An item that already exists is refreshed in place, which gives it a new data
                    // version.
                    item.updateContent(cursor);
                }
                return item;
            }
        }

        /**
         * A server without items has no cover.
         */
        @Override
        protected MediaItem getEmptyItem() {
            return null;
        }

        @Override
        public MediaItem getCoverMediaItem() {
            return getCoverItem(ITEM_CLASSES);
        }
    }
}
