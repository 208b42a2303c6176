/*
 * Builds the list of remote-server albums for one media kind. It queries a content provider for
 * servers, keeps each unique row as a bucket entry, and hands the entries to the subclass's
 * configureAlbums to create the child MediaSets. reload rebuilds that list only when one of three
 * change notifiers reports dirty: the one on the base URI, or the ones on the image and video
 * watch URIs. Otherwise it returns the cached list and data version unchanged. The sort-order
 * observer and fakeChange mark the image and video notifiers dirty so the next reload queries
 * again. Static helpers look up one server's name or thumbnail URL by its id.
 */
package com.lge.gallery.smartshare;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.ChangeNotifier;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.smartshare.SmartShareMediaStore.Servers;
import com.lge.gallery.smartshare.common.SmartShareUtil;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.SortingOrderManager;

import java.util.ArrayList;

public abstract class RemoteAlbumSet extends MediaSet {
    private static final String INDEX_SERVER_ID = Servers.Media.ID;
    private static final String INDEX_SERVER_NAME = Servers.Media.DISPLAY_NAME;
    private static final String INDEX_SERVER_THUMBNAIL = Servers.Media.THUMBNAIL_URL;
    /**
     * Sort clause for the server query: the display-name column followed by whatever ordering
     * suffix GalleryUtils.getOrderByStr returns, so rows arrive ordered by server name.
     */
    private static final String BUCKET_ORDER_BY = INDEX_SERVER_NAME + GalleryUtils
            .getOrderByStr();

    /**
     * Single-bit flags with the values 8 and 16, so a type can be tested as a mask;
     * getTypeFromPath picks exactly one of them.
     */
    protected static final int MEDIA_TYPE_SMARTSHARE_IMAGE_ALBUM = 1 << 3;
    protected static final int MEDIA_TYPE_SMARTSHARE_VIDEO_ALBUM = 1 << 4;

    private static final String TAG = "RemoteAlbumSet";

    /**
     * Child albums currently exposed by index. In this class the list is only ever replaced as a
     * whole, in reload, so lookups between reloads see one consistent list.
     */
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();

    /**
     * Any one of these three notifiers being dirty makes reload rebuild the album list and bump
     * the version.
     */
    private final ChangeNotifier mNotifierServers;
    private final ChangeNotifier mNotifierVideo;
    private final ChangeNotifier mNotifierImage;
    private final String mName;
    private final boolean mUseThumbnail;
    protected final GalleryApp mApplication;
    protected final int mType;

    /**
     * Carries the two URIs whose changes should invalidate the album set; the constructor reads
     * both fields.
     */
    public static class RemoteAlbumSetData {
        public final Uri watchUriImage;
        public final Uri watchUrVideo;

        public RemoteAlbumSetData(Uri watchUriImage, Uri watchUrVideo) {
            this.watchUriImage = watchUriImage;
            this.watchUrVideo = watchUrVideo;
        }
    }

    public RemoteAlbumSet(Path path, GalleryApp application, String name,
            RemoteAlbumSetData smartshareData, boolean useThumbnail) {
        super(path, nextVersionNumber());
        mApplication = application;
        mUseThumbnail = useThumbnail;
        // The type is fixed from the path before any notifier or observer is created, so an
        // unsupported path throws here with nothing registered.
        mType = getTypeFromPath(path);
        mNotifierServers = new ChangeNotifier(this, getBaseUri(), application);
        mNotifierImage = new ChangeNotifier(this, smartshareData.watchUriImage, application);
        mNotifierVideo = new ChangeNotifier(this, smartshareData.watchUrVideo, application);

        mName = name;

        // The observer reacts only when the order really changes. Marking the image and video
        // notifiers dirty is enough, because reload rebuilds when any notifier is dirty.
        mSortObserver = new SortingOrderManager.SortingOrderObserver() {
            @Override
            public void sortChanged(SortingOrderManager.SortEvent event, int oldOrder, int newOrder) {
                if (oldOrder != newOrder) {
                    mNotifierVideo.fakeChange();
                    mNotifierImage.fakeChange();
                }
            }
        };

        SortingOrderManager.getInstance(application.getAndroidContext())
                .registerObserver(mSortObserver);
    }

    /**
     * Reads the second path segment: "all" or "image" give 8 (image album) and "video" gives 16. A
     * path with fewer than two segments, or any other second segment, throws
     * IllegalArgumentException. For example, a path splitting into {"x", "video"} returns 16.
     */
    private static int getTypeFromPath(Path path) {
        int type = 0;
        String[] split = path.split();
        if (split.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }
        if ("all".equals(split[1]) || "image".equals(split[1])) {
            type = MEDIA_TYPE_SMARTSHARE_IMAGE_ALBUM;
        } else if ("video".equals(split[1])) {
            type = MEDIA_TYPE_SMARTSHARE_VIDEO_ALBUM;
        } else {
            throw new IllegalArgumentException(path.toString());
        }
        return type;
    }

    /**
     * The index must lie in 0..getSubMediaSetCount()-1 of the list from the latest reload; outside
     * that range ArrayList throws.
     */
    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Reads the cursor from its current position to the end and closes it in finally, even on an
     * exception, so the caller must not use it again. contains relies on BucketEntry.equals to
     * drop duplicates. First occurrences keep their order, so the provider's name ordering
     * survives.
     */
    protected SmartShareUtil.BucketEntry[] loadBucketEntries(Cursor cursor) {
        ArrayList<SmartShareUtil.BucketEntry> buffer = new ArrayList<SmartShareUtil.BucketEntry>();

        int indexId = cursor.getColumnIndex(INDEX_SERVER_ID);
        int indexName = cursor.getColumnIndex(INDEX_SERVER_NAME);
        // The thumbnail column is only looked up when thumbnails are used. Otherwise it stays 0
        // and is never read, because the entry gets null instead.
        int indexThumbnail = 0;
        if (mUseThumbnail) {
            indexThumbnail = cursor.getColumnIndex(INDEX_SERVER_THUMBNAIL);
        }
        try {
            while (cursor.moveToNext()) {
                SmartShareUtil.BucketEntry entry = new SmartShareUtil.BucketEntry(cursor.getInt(indexId), cursor
                        .getString(indexName),
                        mUseThumbnail ? cursor.getString(indexThumbnail) : null);
                if (!buffer.contains(entry)) {
                    buffer.add(entry);
                }
            }
        } finally {
            cursor.close();
        }

        SmartShareUtil.BucketEntry[] entries = buffer.toArray(new SmartShareUtil.BucketEntry[buffer.size()]);
        return entries;
    }

    /**
     * Both lookups share one query keyed by server id and differ only in the column they read.
     */
    protected static String getBucketName(Uri baseUri, ContentResolver resolver, int id) {
        return getStringByBucketId(baseUri, resolver, id, INDEX_SERVER_NAME);
    }

    protected static String getBucketThumbnailUrl(Uri baseUri, ContentResolver resolver, int id) {
        return getStringByBucketId(baseUri, resolver, id, INDEX_SERVER_THUMBNAIL);
    }

    /**
     * Returns an empty string instead of null in these cases: the base URI is null, the query
     * returns null, no row matches, or the query throws, since the exception is caught and falls
     * through to the empty result.
     */
    private static String getStringByBucketId(Uri baseUri, ContentResolver resolver, int id,
            String column) {
        if (baseUri == null) {
            return new String();
        }
        String temp = new String();
        // Asks the provider for a single row by appending limit=1 as a query parameter.
        Uri uri = baseUri.buildUpon()
                .appendQueryParameter("limit", "1").build();

        Cursor cursor = null;

        try {
            // The server id is passed as a bound selection argument and matched against the
            // server_id column.
            cursor = resolver.query(uri, SmartShareUtil.PROJECTION_SERVERS, INDEX_SERVER_ID
                    + " = ?", new String[] {
                String.valueOf(id)
            }, null);
            if (cursor == null) {
                Log.w(TAG, "query fail: " + uri);
                return temp;
            }
            int index = cursor.getColumnIndex(column);
            return cursor.moveToNext() ? cursor.getString(index) : temp;
        } catch (final Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return temp;
    }

    /**
     * Returns an empty list, never null, when there is no base URI or the query yields no cursor,
     * including when it throws. Otherwise loadBucketEntries consumes and closes the cursor, and
     * configureAlbums turns the entries into albums.
     */
    protected ArrayList<MediaSet> loadSubMediaSets() {
        Uri uri = getBaseUri();
        if (uri == null) {
            return new ArrayList<MediaSet>();
        }

        // The render-thread check comes after the null-URI return, so only paths that actually
        // query are checked.
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor= null;

        try {
            cursor = mApplication.getContentResolver().query(uri, SmartShareUtil.PROJECTION_SERVERS,
                    null, null,
                    BUCKET_ORDER_BY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            Log.w(TAG, "cannot open database : " + uri);
            return new ArrayList<MediaSet>();
        }

        SmartShareUtil.BucketEntry[] entries = loadBucketEntries(cursor);
        Log.d(TAG, "entries : " + entries.length);

        ArrayList<MediaSet> albums = configureAlbums(entries);
        return albums;
    }

    /**
     * Touches only RemoteMergeAlbum instances and ignores any other set. When the name differs,
     * every source album is renamed and marked changed so it reloads. newName must be non-null,
     * since equals is called on it.
     */
    protected void updateNameIfNeeded(MediaSet mediaset, String newName) {
        String curName = null;
        if (mediaset instanceof RemoteMergeAlbum) {
            RemoteMergeAlbum album = (RemoteMergeAlbum) mediaset;
            curName = album.getName();
            if (!newName.equals(curName)) {
                album.updateAlbumName(newName);
                album.fakeChange();
            }
        }
    }

    /**
     * Because || short-circuits, once one notifier reports dirty the later ones are not asked on
     * this call. Callers detect a change by comparing the returned version with the one they saw
     * last.
     */
    @Override
    public long reload() {
        boolean isDirty = mNotifierImage.isDirty() || mNotifierVideo.isDirty()
                || mNotifierServers.isDirty();
        if (isDirty) {
            mDataVersion = nextVersionNumber();
            mAlbums = loadSubMediaSets();
        }
        return mDataVersion;
    }

    /**
     * Marks only the image and video notifiers; that is enough to force the next reload to
     * rebuild.
     */
    public void fakeChange() {
        mNotifierImage.fakeChange();
        mNotifierVideo.fakeChange();
    }

    /**
     * Receives de-duplicated entries in provider order and returns the albums that reload stores
     * as the new child list.
     */
    abstract protected ArrayList<MediaSet> configureAlbums(SmartShareUtil.BucketEntry[] entries);
}
