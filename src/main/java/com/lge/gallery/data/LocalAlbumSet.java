/*
 * Lists local albums by querying the files table grouped by bucket or by camera mode, summing the
 * counts per id, and asking the DataManager for the album at each id under mAlbumParent. reload()
 * loads again only when the image or the video change notifier is dirty or an earlier load was
 * stopped. It swaps in the new album and count lists together, so index i of both refers to the
 * same album. Bucket lists put the camera's buckets first; collection lists fold camera modes into
 * families and may add a burst collection first.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.AllFolderManager;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.StorageStateManager;

import java.util.ArrayList;

/**
 * The local albums: one album per bucket that holds images or videos of the set's kind
 * ("/local/image", "/local/video", "/local/all"), camera albums first and the others by name.
 * Variants list the buckets of videos for the indexed video list ("/local/videoindex"), all the
 * buckets including those the user hid ("/local/hide"), or the camera mode collections
 * ("/local/collections").
 */
public class LocalAlbumSet extends MediaSet {
    private static final String TAG = "LocalAlbumSet";

    public static final Path PATH_ALL = Path.fromString("/local/all");

    /**
     * The files table holds images and videos, so one query serves every media type.
     */
    private static final Uri BASE_URI = Files.getContentUri("external");

    /**
     * Closes the provider's parenthesis around the selection early to group the rows; the
     * provider's own ")" closes the last "(".
     */
    private static final String BUCKET_GROUP_BY = ") GROUP BY bucket_id, (media_type";
    /**
     * Media type stays in each grouping, so the provider returns one row per id and type;
     * queryEntries sums these rows.
     */
    private static final String COLLECTION_GROUP_BY = ") GROUP BY camera_mode, (media_type";

    /**
     * Both grouped projections put the id at INDEX_ID and the count at INDEX_COUNT.
     */
    private static final String[] PROJECTION_BUCKET = {"bucket_id", "count(*)"};
    private static final String[] PROJECTION_COLLECTION = {"camera_mode", "count(*)"};
    private static final String[] PROJECTION_BURST_COUNT = {"count(*)"};
    private static final int INDEX_ID = 0;
    private static final int INDEX_COUNT = 1;

    /**
     * The sort direction comes from GalleryUtils.getOrderByStr() once, when the class loads.
     */
    private static final String BUCKET_ORDER_BY = "bucket_display_name"
            + GalleryUtils.getOrderByStr();
    private static final String COLLECTION_ORDER_BY = "camera_mode ASC";

    private final GalleryApp mApplication;
    private final int mType;
    private final boolean mIsHide;
    private final boolean mIsCollections;
    private final Path mAlbumParent;
    private final String mName;
    private final ChangeNotifier mNotifierImage;
    private final ChangeNotifier mNotifierVideo;

    /**
     * Parallel lists: a count sits at the same index as its album, and reload replaces both at
     * once.
     */
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
    private ArrayList<Integer> mAlbumItemCounts = new ArrayList<Integer>();
    /**
     * Set while a load is due that a stopped reload left undone.
     */
    private boolean mReloadPending;

    public LocalAlbumSet(Path path, GalleryApp application) {
        this(path, application, false, false, false);
    }

    public LocalAlbumSet(Path path, GalleryApp application, boolean isHide,
            boolean isVideoIndex) {
        this(path, application, isHide, isVideoIndex, false);
    }

    public LocalAlbumSet(Path path, GalleryApp application, boolean isHide,
            boolean isVideoIndex, boolean isCollections) {
        super(path, nextVersionNumber());
        mApplication = application;
        mIsHide = isHide;
        mIsCollections = isCollections;
        // The video index variant shows videos whatever its path says.
        mType = isVideoIndex ? MEDIA_TYPE_VIDEO : getTypeFromPath(path);
        if (isCollections) {
            mAlbumParent = Path.fromString("/local/collections/all");
            mName = application.getResources().getString(R.string.sp_camera_mode_SHORT);
        } else {
            // Hidden albums are shown with both kinds of media.
            mAlbumParent = isHide ? Path.fromString("/" + path.getPrefix() + "/all") : path;
            mName = application.getResources().getString(R.string.set_label_local_albums);
        }
        mNotifierImage = new ChangeNotifier(this, Images.Media.EXTERNAL_CONTENT_URI, application);
        mNotifierVideo = new ChangeNotifier(this, Video.Media.EXTERNAL_CONTENT_URI, application);
    }

    /**
     * The second segment decides: "/local/image" splits to [local, image] and gives images, and
     * any other second segment, such as "all", gives both kinds. A path of fewer than two segments
     * throws.
     */
    private static int getTypeFromPath(Path path) {
        String[] segments = path.split();
        if (segments.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }
        if ("image".equals(segments[1])) {
            return MEDIA_TYPE_IMAGE;
        } else if ("video".equals(segments[1])) {
            return MEDIA_TYPE_VIDEO;
        }
        return MEDIA_TYPE_ALL;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mAlbums.get(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    /**
     * The number of items of the album counted when the albums were listed.
     */
    @Override
    public int getSubMediaSetItemCount(int index) {
        // Indexes past the end of the counts give 0 instead of throwing.
        return index < mAlbumItemCounts.size() ? mAlbumItemCounts.get(index) : 0;
    }

    @Override
    public long reload() {
        // "|" and not "||", so that both marks are cleared.
        if (mNotifierImage.isDirty() | mNotifierVideo.isDirty() | mReloadPending) {
            mStopReload = false;
            // Set before loading, so a load stopped midway is retried on the next reload even when
            // both notifiers are clean.
            mReloadPending = true;
            ArrayList<Integer> counts = new ArrayList<Integer>();
            ArrayList<MediaSet> albums = loadSubMediaSets(counts);
            // A stopped reload keeps the previous albums and loads again next time.
            if (mStopReload) {
                return mDataVersion;
            }
            mReloadPending = false;
            // Only a complete load replaces the albums and the counts.
            mAlbums = albums;
            mAlbumItemCounts = counts;
            // A new version tells callers the list changed; a reload with nothing dirty returns
            // the old version.
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    /**
     * One entry per album, its item count summed over the media types.
     */
    private static class BucketEntry {
        final int mId;
        int mCount;

        BucketEntry(int id) {
            mId = id;
        }
    }

    private ArrayList<MediaSet> loadSubMediaSets(ArrayList<Integer> counts) {
        GalleryUtils.assertNotInRenderThread();
        ArrayList<BucketEntry> entries = mIsCollections ? loadCollectionEntries()
                : loadBucketEntries();

        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
        DataManager dataManager = mApplication.getDataManager();
        for (BucketEntry entry : entries) {
            // A stop leaves a partial list, which reload throws away.
            if (mStopReload) {
                break;
            }
            MediaSet album;
            try {
                // The album path is the id under mAlbumParent, so the albums of the hidden set sit
                // under the prefix's "/all" and collections sit under "/local/collections/all". A
                // RuntimeException skips only that album.
                album = dataManager.getMediaSet(mAlbumParent.getChild(entry.mId));
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot create album " + entry.mId, e);
                continue;
            }
            if (album != null) {
                // Each album is reloaded before it is listed, and its count is added only together
                // with it, which keeps the two lists aligned.
                album.reload();
                albums.add(album);
                counts.add(entry.mCount);
            }
        }
        return albums;
    }

    /**
     * The selection of the set's media: the kinds it shows, the storage of the source, without
     * locked items (the locked source shows only those). Values go into args.
     */
    private StringBuilder getMediaSelection(ArrayList<String> args) {
        StringBuilder where = new StringBuilder();
        // Sets of both kinds match either media type, which takes two arguments.
        if (mType == MEDIA_TYPE_ALL) {
            where.append("(media_type = ? OR media_type = ?)");
            args.add(String.valueOf(FileColumns.MEDIA_TYPE_IMAGE));
            args.add(String.valueOf(FileColumns.MEDIA_TYPE_VIDEO));
        } else {
            where.append("media_type = ?");
            args.add(String.valueOf(mType == MEDIA_TYPE_IMAGE ? FileColumns.MEDIA_TYPE_IMAGE
                    : FileColumns.MEDIA_TYPE_VIDEO));
        }
        // Source type 5, whose items LocalImage.getBaseUri reads from the locked tables, lists
        // only locked rows; other sources leave locked rows out when the is_lock column exists.
        // Source type 7 takes the OTG storage filter, and all others take the base one.
        int sourceType = GalleryUtils.getLocalSourceTypeFromPrefix(mPath.getPrefix());
        if (sourceType == 5) {
            where.append(" AND is_lock = 1");
        } else if (LocalUnifiedAlbum.IS_LOCK_FIELD_EXIST) {
            where.append(" AND is_lock = 0");
        }
        where.append(" AND ").append(sourceType == 7
                ? StorageStateManager.getStorageTypeOtgFilter()
                : StorageStateManager.getStorageTypeBaseFilter());
        return where;
    }

    private ArrayList<BucketEntry> loadBucketEntries() {
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder where = getMediaSelection(args);
        // The hidden set lists every bucket; the other sets refresh the hidden-folder filter and
        // apply it, skipping it when it is null.
        if (!mIsHide) {
            AllFolderManager.updateAllfolderQueryString(mApplication.getAndroidContext());
            String hiddenFilter = AllFolderManager.getAllfolderQueryString();
            if (hiddenFilter != null) {
                where.append(" AND ").append(hiddenFilter);
            }
        }
        where.append(BUCKET_GROUP_BY);

        ArrayList<BucketEntry> entries = queryEntries(PROJECTION_BUCKET, where.toString(),
                args, BUCKET_ORDER_BY);

        // Camera albums go first, in the order the camera gives.
        ArrayList<Integer> frontIds = MediaSetUtils.getFrontBucketId(
                mApplication.getAndroidContext());
        // Example: entries [A, B, C] and front ids [C, A] give [C, A, B]: C moves to 0 and front
        // becomes 1, then A is found at 1 and stays there. Front ids with no entry are passed
        // over.
        int front = 0;
        for (int id : frontIds) {
            // The search starts at front, so entries already moved are not matched again, and i is
            // at least front, so removing at i does not shift the insert position.
            for (int i = front; i < entries.size(); i++) {
                if (entries.get(i).mId == id) {
                    entries.add(front++, entries.remove(i));
                    break;
                }
            }
        }
        return entries;
    }

    private ArrayList<BucketEntry> loadCollectionEntries() {
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder where = getMediaSelection(args);
        where.append(" AND camera_mode != ?");
        args.add("0");
        ArrayList<BucketEntry> modes = queryEntries(PROJECTION_COLLECTION,
                where.append(COLLECTION_GROUP_BY).toString(), args, COLLECTION_ORDER_BY);

        // Camera modes of one family make one collection.
        ArrayList<BucketEntry> entries = new ArrayList<BucketEntry>();
        // The burst collection, id -2, comes first and counts plain shots that have a burst_id; it
        // is left out when that count is 0 or the count query fails.
        if (LGConfig.Feature.USE_BURSTSHOT) {
            int burstCount = countBurstFrames();
            if (burstCount > 0) {
                BucketEntry burst = new BucketEntry(-2);
                burst.mCount = burstCount;
                entries.add(burst);
            }
        }
        for (BucketEntry mode : modes) {
            // Modes of one family merge into one entry: rows for mode 2 with 4 items and mode 13
            // with 3 items give one entry -1 with 7. Modes outside any family keep their own id.
            addCount(entries, LocalAlbumUtils.getCollectionId(mode.mId), mode.mCount);
        }
        return entries;
    }

    private int countBurstFrames() {
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder where = getMediaSelection(args);
        where.append(" AND camera_mode = ? AND burst_id IS NOT NULL");
        args.add("0");
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(BASE_URI, PROJECTION_BURST_COUNT,
                    where.toString(), args.toArray(new String[args.size()]), null);
            // A null cursor or an empty result counts as 0.
            return (cursor != null && cursor.moveToNext()) ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Log.w(TAG, "query fail: " + BASE_URI, e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rows of (id, media type, count), merged per id in the order the ids first come.
     */
    private ArrayList<BucketEntry> queryEntries(String[] projection, String where,
            ArrayList<String> args, String orderBy) {
        // On an exception the entries read so far are returned, so the album list may be partial.
        ArrayList<BucketEntry> entries = new ArrayList<BucketEntry>();
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(BASE_URI, projection, where,
                    args.toArray(new String[args.size()]), orderBy);
            if (cursor == null) {
                Log.w(TAG, "cannot open local database: " + BASE_URI);
                return entries;
            }
            while (cursor.moveToNext()) {
                // Example: bucket 42 with rows (42, image, 3) and (42, video, 2) becomes one entry
                // with a count of 5.
                addCount(entries, cursor.getInt(INDEX_ID), cursor.getInt(INDEX_COUNT));
            }
        } catch (Exception e) {
            Log.w(TAG, "query fail: " + BASE_URI, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * An id already present keeps its first position and gains the count, so the order is that of
     * first appearance.
     */
    private static void addCount(ArrayList<BucketEntry> entries, int id, int count) {
        for (BucketEntry entry : entries) {
            if (entry.mId == id) {
                entry.mCount += count;
                return;
            }
        }
        BucketEntry entry = new BucketEntry(id);
        entry.mCount = count;
        entries.add(entry);
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO;
    }
}
