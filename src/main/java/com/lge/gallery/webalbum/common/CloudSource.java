/*
 * Maps gallery Paths and content URIs onto cloud media objects for one CloudInfo and loads items
 * from the cloud content provider in batches. Construction registers Path patterns under the
 * source prefix once. updateCloudInfo supplies the authority, item URIs and prefix that the URI
 * matcher, findPathByUri and the item loaders read, so it must run before those are used.
 * Subclasses supply createMediaObject, getCloudItem, the projections and mItemIdIndex. Items are
 * shared through the application's DataManager: a lookup reuses an existing object and refreshes
 * it from the cursor row, or creates one.
 */
package com.lge.gallery.webalbum.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.AbstractSortedMediaSource;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.PathMatcher;

import java.util.ArrayList;

public abstract class CloudSource extends AbstractSortedMediaSource {
    protected static final int NO_MATCH = -1;
    protected static final int MEDIATYPE_IMAGE_ALBUMSET = 0;
    protected static final int MEDIATYPE_VIDEO_ALBUMSET = 1;
    protected static final int MEDIATYPE_IMAGE_ALBUM = 2;
    protected static final int MEDIATYPE_VIDEO_ALBUM = 3;
    protected static final int MEDIATYPE_IMAGE_ITEM = 4;
    protected static final int MEDIATYPE_VIDEO_ITEM = 5;
    protected static final int MEDIATYPE_ALL_ALBUMSET = 6;
    protected static final int MEDIATYPE_ALL_ALBUM = 7;
    protected static final String KEY_BUCKET_ID = "bucketId";
    /**
     * Bit values of the mediaTypes query parameter; getMediaType accepts a value only when it
     * carries at least one of them.
     */
    protected static final int MEDIA_TYPE_IMAGE = 1;
    protected static final int MEDIA_TYPE_VIDEO = 4;
    protected static final int IMAGE_MEDIA_ID = 1;
    private static final String TAG = "CloudSource";
    protected GalleryApp mApplication;
    protected PathMatcher mMatcher;
    protected String[] mImageProjection;
    protected String[] mVideoProjection;
    protected int mItemIdIndex;
    protected CloudInfo mCloudInfo;
    /**
     * Starts with no URIs registered, so every URI gives NO_MATCH until updateCloudInfo replaces
     * it.
     */
    protected UriMatcher mUriMatcher;

    /**
     * Placeholder set: reload reports version 0 and the name is the path prefix.
     */
    public static class EmptyAlbum extends MediaSet {
        public EmptyAlbum(Path path, long nextVersion) {
            super(path, nextVersion);
        }

        public long reload() {
            return 0;
        }

        public String getName() {
            return this.mPath.getPrefix();
        }
    }

    public abstract MediaObject createMediaObject(Path path);

    protected abstract CloudMediaItem getCloudItem(Path path, Cursor cursor, boolean z);

    /**
     * Applies cloudInfo at once, so URIs can be resolved right after construction.
     */
    public CloudSource(GalleryApp application, CloudInfo cloudInfo) {
        super(cloudInfo.mPrefix);
        this.mCloudInfo = null;
        this.mUriMatcher = new UriMatcher(NO_MATCH);
        this.mApplication = application;
        updateMatcher(cloudInfo.mPrefix);
        updateCloudInfo(cloudInfo);
    }

    /**
     * Leaves mCloudInfo null; lookups that dereference it need a later updateCloudInfo.
     */
    public CloudSource(GalleryApp application, String path) {
        super(path);
        this.mCloudInfo = null;
        this.mUriMatcher = new UriMatcher(NO_MATCH);
        this.mApplication = application;
        updateMatcher(path);
    }

    /**
     * Registers patterns only while mMatcher is null, so the first prefix stays in force.
     */
    private void updateMatcher(String prefix) {
        if (this.mMatcher == null) {
            this.mMatcher = new PathMatcher();
            this.mMatcher.add("/" + prefix + "/image", MEDIATYPE_IMAGE_ALBUMSET);
            this.mMatcher.add("/" + prefix + "/video", MEDIATYPE_VIDEO_ALBUMSET);
            this.mMatcher.add("/" + prefix + "/all", MEDIATYPE_ALL_ALBUMSET);
            this.mMatcher.add("/" + prefix + "/image/*", MEDIATYPE_IMAGE_ALBUM);
            this.mMatcher.add("/" + prefix + "/video/*", MEDIATYPE_VIDEO_ALBUM);
            this.mMatcher.add("/" + prefix + "/all/*", MEDIATYPE_ALL_ALBUM);
            this.mMatcher.add("/" + prefix + "/image/item/*", MEDIATYPE_IMAGE_ITEM);
            this.mMatcher.add("/" + prefix + "/video/item/*", MEDIATYPE_VIDEO_ITEM);
        }
    }

    public void updateCloudInfo(CloudInfo cloudInfo) {
        if (cloudInfo != null) {
            this.mCloudInfo = cloudInfo;
            // The new matcher is filled before being swapped in whole, so findPathByUri never sees
            // a partial one; a null info keeps the previous matcher and info.
            UriMatcher matcher = new UriMatcher(NO_MATCH);
            matcher.addURI(this.mCloudInfo.mUriAuthority, "external/images/media/#", MEDIATYPE_IMAGE_ITEM);
            matcher.addURI(this.mCloudInfo.mUriAuthority, "external/video/media/#", MEDIATYPE_VIDEO_ITEM);
            matcher.addURI(this.mCloudInfo.mUriAuthority, "external/images/media", MEDIATYPE_IMAGE_ALBUM);
            matcher.addURI(this.mCloudInfo.mUriAuthority, "external/video/media", MEDIATYPE_VIDEO_ALBUM);
            this.mUriMatcher = matcher;
        }
    }

    /**
     * Keeps a decimal mediaTypes value that shares a bit with 5 (image 1, video 4); a null,
     * unparsable or non-matching value gives defaultType. For example "4" gives 4, "2" gives
     * defaultType, and "5" gives 5, which getAlbumPath treats as all media.
     */
    private int getMediaType(String typeString, int defaultType) {
        if (typeString != null) {
            try {
                int typeBits = Integer.parseInt(typeString);
                if ((typeBits & 5) != 0) {
                    return typeBits;
                }
            } catch (NumberFormatException e) {
                Log.i(TAG, "invalid type: " + typeString, e);
            }
        }
        return defaultType;
    }

    private Path getAlbumPath(Uri uri, int defType) {
        Path path = null;
        String parameter = uri.getQueryParameter("mediaTypes");
        switch (getMediaType(parameter, defType)) {
            case MEDIA_TYPE_IMAGE:
                path = CloudUtil.getImagePath(this.mCloudInfo);
                break;
            case MEDIA_TYPE_VIDEO:
                path = CloudUtil.getVideoPath(this.mCloudInfo);
                break;
            default:
                path = CloudUtil.getAllPath(this.mCloudInfo);
                break;
        }
        // A missing bucketId also yields null, since parseInt(null) throws NumberFormatException.
        // For mediaTypes=4 and bucketId=7 the result is /<prefix>/video/item/7.
        String bucketString = uri.getQueryParameter("bucketId");
        try {
            return path.getChild(Integer.parseInt(bucketString));
        } catch (NumberFormatException e) {
            Log.i(TAG, "invalid bucket id: " + bucketString, e);
            return null;
        }
    }

    /**
     * Unmatched URIs, negative ids and unparsable last segments all give null. An item URI ending
     * external/images/media/42 maps to /<prefix>/image/item/42, and an album URI goes to
     * getAlbumPath with image or video as the default type.
     */
    public Path findPathByUri(Uri uri) {
        Path path = null;
        try {
            switch (this.mUriMatcher.match(uri)) {
                case MEDIATYPE_IMAGE_ALBUM:
                    return getAlbumPath(uri, MEDIA_TYPE_IMAGE);
                case MEDIATYPE_VIDEO_ALBUM:
                    return getAlbumPath(uri, MEDIA_TYPE_VIDEO);
                case MEDIATYPE_IMAGE_ITEM:
                    long id = ContentUris.parseId(uri);
                    if (id >= 0) {
                        return Path.fromString("/" + this.mCloudInfo.mPrefix + "/image/item").getChild(id);
                    }
                    break;
                case MEDIATYPE_VIDEO_ITEM:
                    id = ContentUris.parseId(uri);
                    if (id >= 0) {
                        return Path.fromString("/" + this.mCloudInfo.mPrefix + "/video/item").getChild(id);
                    }
                    break;
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, "uri: " + uri.toString(), e);
        }
        return path;
    }

    /**
     * Only cloud items have a default set, the all-media album named by their bucket id; any other
     * object gives null. The lookup may create the object through createMediaObject.
     */
    public Path getDefaultSetOf(Path item) {
        MediaObject object = getMediaObject(item);
        Path setPath = !(object instanceof CloudMediaItem) ? null : Path.fromString("/" + this.mCloudInfo.mPrefix + "/all").getChild(String.valueOf(((CloudMediaItem) object).getBucketId()));
        return setPath;
    }

    /**
     * Expects ids sorted ascending: the first and last bound the BETWEEN query and rows are merged
     * against the list in order. The result matches ids slot for slot, with null where no row
     * exists. An Exception returns whatever was filled so far; other Throwables propagate after
     * the cursor closes.
     */
    protected MediaItem[] getMediaItemsById(boolean isImage, ArrayList<Integer> ids) {
        MediaItem[] result = new MediaItem[ids.size()];
        if (!ids.isEmpty()) {
            int id_start = ids.get(0).intValue();
            int id_end = ids.get(ids.size() - 1).intValue();
            Uri uri;
            String[] projection;
            Path path;
            if (isImage) {
                uri = Uri.parse(this.mCloudInfo.mUriStrImage);
                projection = this.mImageProjection;
                path = Path.fromString("/" + this.mCloudInfo.mPrefix + "/image/item");
            } else {
                uri = Uri.parse(this.mCloudInfo.mUriStrVideo);
                projection = this.mVideoProjection;
                path = Path.fromString("/" + this.mCloudInfo.mPrefix + "/video/item");
            }
            ContentResolver contentResolver = this.mApplication.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, " _id BETWEEN ? AND ?", new String[]{String.valueOf(id_start), String.valueOf(id_end)}, "_id");
                if (cursor != null) {
                    int length = ids.size();
                    int i = 0;
                    // Both the ids and the cursor rows are sorted by _id; walk them together
                    while (i < length && cursor.moveToNext()) {
                        int id = cursor.getInt(this.mItemIdIndex);
                        // Rows below the current wanted id are skipped, and wanted ids below the
                        // row are passed over with null slots. Example: ids [3,5,9] and rows 3,4,9
                        // fill slots 0 and 2, leaving slot 1 null.
                        if (ids.get(i).intValue() <= id) {
                            while (ids.get(i).intValue() < id) {
                                i++;
                                if (i >= length) {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    return result;
                                }
                            }
                            Path child = path.getChild(id);
                            result[i] = getCloudMediaItem(child, cursor, isImage);
                            i++;
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return result;
    }

    private MediaItem getCloudMediaItem(Path path, Cursor data, boolean isImage) {
        CloudMediaItem item;
        // Lookup and creation share the Path.class lock so two loaders cannot both build an object
        // for one path; an existing object is refreshed from the row rather than replaced.
        synchronized (Path.class) {
            item = (CloudMediaItem) this.mApplication.getDataManager().getMediaObject(path);
            if (item == null) {
                item = getCloudItem(path, data, isImage);
            } else {
                item.updateContent(data);
            }
        }
        return item;
    }

    protected Path getImageItemPath() {
        return Path.fromString("/" + this.mCloudInfo.mPrefix + "/image/item");
    }

    protected Path getVideoItemPath() {
        return Path.fromString("/" + this.mCloudInfo.mPrefix + "/video/item");
    }

    /**
     * Falls back to createMediaObject when the DataManager holds no object for the path yet.
     */
    protected MediaObject getMediaObject(Path path) {
        MediaObject object = this.mApplication.getDataManager().getMediaObject(path);
        if (object == null) {
            return createMediaObject(path);
        }
        return object;
    }

    public int getSourceType() {
        return 2;
    }
}
