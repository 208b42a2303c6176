/*
 * Presents one event of a memories content provider as a gallery album, querying an event-media
 * view for its count, cover, pages of items, highlight picks, per-day sub-albums and activity
 * representatives. The constructor records the event info, and the Type value decides whether the
 * album also keeps per-day children and watches the media store. Results are cached in fields
 * until reload() finds the event view notifier dirty, which clears the caches and rebuilds the day
 * albums. Several lookups go through DataManager paths, so an album can borrow count and cover
 * from its AllandHighlight sibling. Item and day-album objects are reused under a lock on
 * Path.class.
 */
package com.lge.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class MemoriesAlbum extends AbstractMemoriesAlbum implements IHideShowBase {
    private static final String TAG = "MemoriesAlbum"; // cannot be longer than 23 chars
    /**
     * Projection for row-count queries; read back at column 0 after moving to the first row.
     */
    public static final String[] COUNT_PROJECTION = new String[] {"count(*)"};
    public static final String COUNT_COLUMN = "count(*)";

    /**
     * Columns for highlight candidates; the SLIDESHOWABLE_QUERY_INDEX constants below must follow
     * this order.
     */
    private static final String[] SLIDESHOWABLE_PROJECTION = {
        MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID.toString(),
        MemoriesConstants.EventMediaView.TableInfo.FILE_PATH.toString(),
        MemoriesConstants.EventMediaView.TableInfo.DATE_TAKEN.toString(),
    };

    private static final int SLIDESHOWABLE_QUERY_INDEX_ID = 0;
    private static final int SLIDESHOWABLE_QUERY_INDEX_FILEPATH = 1;
    private static final int SLIDESHOWABLE_QUERY_INDEX_TAKENTIME = 2;

    /**
     * Path prefixes for each Type; getAlbumFromType builds a full path as prefix + id + "/" + id.
     */
    public static final String ALL_ALBUM_STR = "/memories/all/";
    public static final String HIDDEN_ALBUM_STR = "/memories/hidden/";
    public static final String DAYALBUM_STR = "/memories/daysalbum/";
    public static final String HIDDEN_DAYS_ALBUM_STR = "/memories/hiddendays/";

    /**
     * Sentinel for mCachedCount meaning the count must be recomputed on the next getMediaItemCount
     * call.
     */
    protected static final int INVALID_COUNT = -1;

    /**
     * Cloned so that replacing column 2 leaves the shared EventMediaView.PROJECTION array as it
     * was.
     */
    private static final String[] PROJECTION = MemoriesConstants.EventMediaView.PROJECTION.clone();
    static {
        // With the GROUP BY in getActivityRepresentList, column 2 yields the earliest taken date
        // of each group.
        PROJECTION[2] = "min("+MemoriesConstants.EventMediaView.TableInfo.DATE_TAKEN+")";
    }

    protected final DataManager mDataManager;
    protected String[] mProjection;

    protected int mItemIdIndex;
    protected Uri mBaseUri;
    protected final MemoriesMergeAlbum mThumbnailGridAlbum;
    protected ChangeNotifier mEventMediaViewNotifier;

    private final Type mType;
    private final boolean mIsSupportSubAlbum;
    private final ChangeNotifier mMediaDBFilesNotifier;
    private final ChangeNotifier mMediaDBImageNotifier;
    private final ChangeNotifier mMediaDBVideoNotifier;
    protected String[] mSizeProjection = new String[] { "SUM(size)" };

    /**
     * Starts out as the count from the event info; reload() sets it back to INVALID_COUNT when the
     * event view changes.
     */
    protected int mCachedCount = INVALID_COUNT;
    private int mRowsInPortrait;
    private int mRowsInLandscape;
    /**
     * Null means not yet computed; reload() resets it to null.
     */
    private Boolean mHasActivityString = null;
    protected MediaItem mCoverItem = null;

    /**
     * AllandHighlight album of the same event, whose count and cover are reused; null unless the
     * Type is Days, or Hidden with visibility 0.
     */
    private final MemoriesAlbum mBaseAlbum;
    /**
     * Per-day children, filled only when mIsSupportSubAlbum is true; other types leave it empty.
     */
    private ArrayList<MemoriesDayAlbum> mAlbums = new ArrayList<MemoriesDayAlbum>();
    /**
     * Null means highlights must be rebuilt; updateHighlights also fills mHighlightPaths as a side
     * effect.
     */
    private ArrayList<String> mHighlights = null;
    private String mHighlightMusicPath = null;
    private int mHighlightAnimationType;
    private ArrayList<Path> mHighlightPaths = null;
    /**
     * Set by the hide hooks so that the next dirty reload assigns fresh data versions to all
     * items.
     */
    private boolean mUpdateItemVersion = false;
    private final ContentResolver mResolver;
    private final long mStartTime;

    public MemoriesAlbum(Path path, GalleryApp application, MemoriesConstants.EventAlbumInfo info, Type type) {
        super(application, path, nextVersionNumber());
        mResolver = application.getContentResolver();
        mBucketId = info.mEventId;
        mBucketName = info.mTitleAddress;
        mDateString = info.mTitleDate;
        mStartTime  = info.mEventStartTime;
        mDataManager = application.getDataManager();
        // mProjection and mItemIdIndex receive their defaults here; mItemIdIndex is set again to 1
        // further down.
        mProjection = MemoriesConstants.EventMediaView.PROJECTION;
        mItemIdIndex = 0;
        mBaseUri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
        mEventMediaViewNotifier = new ChangeNotifier(this, EVENT_MEDIA_VIEW, application);
        // Only the two day-grouped types build sub-albums and watch the media store for changes.
        mIsSupportSubAlbum = (type == Type.Days || type == Type.HiddenDays);
        if (mIsSupportSubAlbum) {
            mMediaDBFilesNotifier = new ChangeNotifier(
                    this, MediaStore.Files.getContentUri("external"), application);
            mMediaDBImageNotifier = new ChangeNotifier(
                    this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, application);
            mMediaDBVideoNotifier = new ChangeNotifier(
                    this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, application);
        } else {
            mMediaDBFilesNotifier = null;
            mMediaDBImageNotifier = null;
            mMediaDBVideoNotifier = null;
        }
        mItemIdIndex = 1;
        mIsHidden = (type == Type.Hidden || type == Type.HiddenDays);
        mType = type;

        // A visible event shown as Hidden, or shown as Days, takes its count and cover from the
        // AllandHighlight album of the same bucket; the lookup only peeks, so it is null when that
        // album has not been created yet.
        if ((type == Type.Hidden && info.mVisibility == 0) || type == Type.Days) {
            mBaseAlbum = getAlbumFromType(mApplication, getBucketId(), Type.AllandHighlight);
        } else {
            mBaseAlbum = null;
        }

        // Seeds the cache from the event info so the rows can be laid out before any query runs.
        mCachedCount = info.mItemCount;
        calculateRows(mCachedCount);
        // Only the AllandHighlight album asks DataManager for its day-grouped counterpart;
        // getMediaObject is used here instead of a peek.
        if (type == Type.AllandHighlight) {
            Path dayAlbumPath = Path.fromString(DAYALBUM_STR+mBucketId);
            mThumbnailGridAlbum = (MemoriesMergeAlbum)application.getDataManager().getMediaObject(dayAlbumPath);
        } else {
            mThumbnailGridAlbum = null;
        }
    }

    /**
     * Caches its answer only after day albums exist; with an empty list it returns false without
     * caching, so a later call checks again.
     */
    public boolean hasActivityString() {
        if (mHasActivityString != null) {
            return mHasActivityString;
        }
        if (mAlbums == null || mAlbums.size() == 0) {
            return false;
        }

        mHasActivityString = false;
        for (MemoriesDayAlbum album : mAlbums) {
            if (album.hasActivityString()) {
                mHasActivityString = true;
                break;
            }
        }
        return mHasActivityString;
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount != INVALID_COUNT) {
            return mCachedCount;
        }

        if (mBaseAlbum != null) {
            int count = mBaseAlbum.getMediaItemCount();
            // A base album that has not resolved its own count yet reports INVALID_COUNT, and this
            // album then runs its own query.
            if (count != INVALID_COUNT) {
                mCachedCount = count;

                calculateRows(mCachedCount);
                return mCachedCount;
            }
        }

        String selection = getSelection();
        // An empty selection stands for an event with no matching media, so the count is fixed at
        // 0 without querying.
        if (selection == null || selection.isEmpty()) {
            mCachedCount = 0;
            calculateRows(mCachedCount);
            return mCachedCount;
        }

        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(
                    mBaseUri, COUNT_PROJECTION, selection, null, null);
            if (cursor == null) {
                mCachedCount = 0;
            } else {
                // A count(*) query returns a single row; reading it before moving the cursor would
                // fail.
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.i(TAG, "query fail in getMediaItemCount(), uri - "
                            + mBaseUri.toString() + ", " + e);
            // Query failures are logged and count as 0, which is also cached until the next
            // reload.
            mCachedCount = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        calculateRows(mCachedCount);
        return mCachedCount;
    }

    @Override
    public MediaItem getCoverItem() {
        if (mCoverItem != null) {
            return mCoverItem;
        }

        if (mBaseAlbum != null) {
            MediaItem item = mBaseAlbum.getCoverItem();
            if (item != null) {
                mCoverItem = item;
                return item;
            }
        }

        String selection = getSelection();
        if (selection == null || selection.isEmpty()) {
            return null;
        }

        Cursor cursor = null;
        try {
            Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", "1").build();
            cursor = mResolver.query(uri, MemoriesConstants.EventMediaView.PROJECTION, selection, null,
            								   " PHOTO_NICENESSSCORE DESC");

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // Column 9 equal to 1 selects the image class; any other value builds a video
                // item.
                boolean isImage = (cursor.getInt(9) == 1);
                Path path = getChildPath(isImage, id);
                mCoverItem = loadOrUpdateItem(mApplication, path, cursor, isImage);
            }
        } catch (Exception e) {
            Log.i(TAG, "query fail in getCoverItem(), uri - "
                            + mBaseUri.toString() + ", " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mCoverItem;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        String selection = getSelection();
        if (selection == null || selection.isEmpty()) {
            return result;
        }

        Uri uri = mBaseUri.buildUpon()
               .appendQueryParameter("limit", start + "," + count)
               .build();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, mProjection, selection, null,
                    " date_taken ASC, title ASC");

            if (cursor == null) {
                return result;
            }
            GalleryApp app = mApplication;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                boolean isImage = (cursor.getInt(9) == 1);
                Path path = getChildPath(isImage, id);
                MediaItem item = loadOrUpdateItem(app, path, cursor, isImage);
                result.add(item);
            }
        } catch (Exception e) {
            Log.i(TAG, "query fail in getMediaItem(), uri - "
                    + mBaseUri.toString() + ", " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public ArrayList<Path> getHighlightPaths() {
        // The path list is built inside updateHighlights, so it is computed here even though only
        // mHighlightPaths is returned.
        if (mHighlights == null) {
            mHighlights = updateHighlights();
        }

        return mHighlightPaths;
    }

    public static MediaItem loadOrUpdateItem(
            GalleryApp application, Path path, Cursor cursor, boolean isImage) {
        synchronized (Path.class) {
            DataManager dm = application.getDataManager();
            LocalMediaItem item = (LocalMediaItem) dm.peekMediaObject(path);
            if (item == null) {
                if (isImage) {
                    item = new MemoriesImage(path, application, cursor);
                } else {
                    item = new MemoriesVideo(path, application, cursor);
                }
            } else {
                item.updateContent(cursor);
            }
            return item;
        }
    }

    @Override
    public int getSupportedOperations() {
        return 603997188;
    }

    @Override
    public int getLGESupportedOperations() {
        return 46;
    }

    @Override
    public String getName() {
        return mBucketName;
    }

    private void reloadHighlightAlbum() {
        // Only a Days album forwards the reload, so the AllandHighlight album of the same event
        // refreshes too.
        if (mType == Type.Days) {
            MemoriesAlbum highlightAlbum = getAlbumFromType(mApplication, getBucketId(), Type.AllandHighlight);
            if (highlightAlbum != null) {
                highlightAlbum.reload();
            }
        }
    }

    /**
     * Lets a caller push a known count and cover in without a query; the row layout follows the
     * new count.
     */
    public void updateCountNCoverItem(int count, MediaItem item) {
        mCachedCount = count;
        calculateRows(mCachedCount);
        mCoverItem = item;
    }

    @Override
    public long reload() {
        boolean isDirty = mEventMediaViewNotifier.isDirty();
        if (isDirty) {
            long start = SystemClock.uptimeMillis();
            mDataVersion = nextVersionNumber();

            // Invalidate counts
            clearCoverItem();
            mCachedCount = INVALID_COUNT;

            mHighlights = null;
            mHighlightPaths = null;
            mHasActivityString = null;
            // Cleared so that loadEventInfo runs again and rebuilds the selections for the new
            // data.
            mIsloadedEventInfo = false;
            if (mIsSupportSubAlbum) {
                // Day albums are rebuilt before the item-version update below, so they get the
                // event name first.
                mAlbums = loadSubMediaSets();
                for (MemoriesDayAlbum album : mAlbums) {
                    album.updateEventAlbumInfo(mBucketName);
                }
            }
            mHighlightMusicPath = null;
            if (mUpdateItemVersion) {
                // Fetches every item in one page so that each cached item object gets a new data
                // version after a hide or show.
                ArrayList<MediaItem> items = getMediaItem(0, getMediaItemCount());
                for (MediaItem item : items) {
                    item.mDataVersion = nextVersionNumber();
                }
                mUpdateItemVersion = false;
            }

            Log.i(TAG, "EventAlbum reloaded " + (SystemClock.uptimeMillis() - start)
                    + "ms,path-" + mPath.toString() + ", Id-" + mBucketId + ", Name-" + mBucketName);

            reloadHighlightAlbum();
        }
        // /memories/daysalbum and /memories/hiddendays
        if (mIsSupportSubAlbum) {
            // All three notifiers are read before the OR, so none is skipped by short-circuiting.
            boolean isDirty1 = mMediaDBFilesNotifier.isDirty();
            boolean isDirty2 = mMediaDBImageNotifier.isDirty();
            boolean isDirty3 = mMediaDBVideoNotifier.isDirty();
            if (isDirty1 || isDirty2 || isDirty3) {
                Context context = ((GalleryApp) mApplication).getAndroidContext();
                // Media store changes do not reload this album directly; they ask the provider
                // side to sync, which later shows up as an event view change.
                MemoriesOperations.getInstance(context).requestSyncWithMediaDB();
            }
        }
        return mDataVersion;
    }

    private ArrayList<String> updateHighlights() {
        // Picks up to 20 highlight images: candidates are the best-scored images, sampled at
        // random when there are more than 20, then the cover is forced in.
        SparseArray<SlideshowableEntry> slideshowableItems = getSlidshowableItems();
        int count = slideshowableItems.size();
        List<Integer> targetList = null;
        if (count == 0) {
            mHighlightPaths = new ArrayList<Path>();
            return new ArrayList<String>();
        } else {
            ArrayList<Integer> mediaIdList = new ArrayList<Integer>();
            for (int i = 0; i < count; i++) {
                mediaIdList.add(slideshowableItems.keyAt(i));
            }

            int maxSize = 20;
            int size = mediaIdList.size();
            int listSize = Math.min(size, maxSize);
            // Example: 25 candidates are shuffled and the first 20 kept; with 12, all 12 stay in
            // query order.
            if (size > listSize) {
                Collections.shuffle(mediaIdList, new Random());
                targetList = mediaIdList.subList(0, listSize);
            } else {
                targetList = mediaIdList;
            }

            // the first photo should be coverItem.
            MediaItem coverItem = getCoverItem();
            // Only a cover of media type 2 is forced in; its id is parsed from the last segment of
            // its path.
            if (coverItem != null && coverItem.getMediaType() == 2) {
                int coverItemID = Integer.parseInt(coverItem.getPath().getSuffix());
                if (!targetList.contains(coverItemID)) {
                    // Replacing index 0 keeps the list size; for a subList this also writes into
                    // the shuffled backing list, and the entry is added so the path builder can
                    // find it.
                    targetList.set(0, coverItemID);
                    slideshowableItems.put(coverItemID,
                            new SlideshowableEntry(coverItemID, coverItem.getFilePath(), coverItem.getDateInMs()));
                }
            }
        }

        // The list is sorted again later by taken time, so the final order does not follow the
        // positions in targetList.
        return getPathListfromIds(slideshowableItems, targetList);
    }

    private ArrayList<String> getPathListfromIds(SparseArray<SlideshowableEntry> slideshowableItems,
                                                 List<Integer> targetList) {
        ArrayList<String> pathList;
        if (targetList == null) {
            mHighlightPaths = new ArrayList<Path>();
            pathList = new ArrayList<String>();
            return pathList;
        }

        pathList = new ArrayList<String>();

        // Do sorting here: shooting date is used as primary and filepath is used as secondary
        SortedMap<String, SlideshowableEntry> sortedEntries = new TreeMap<String, SlideshowableEntry>();
        // Ids with no entry in the sparse array are skipped; equal keys would overwrite each other
        // in the map.
        for (Integer mediaId: targetList) {
            SlideshowableEntry entry = slideshowableItems.get(mediaId);
            if (entry != null) {
                // Zero-padded 16-digit hex makes string order match numeric order for non-negative
                // times, e.g. time 255 gives "00000000000000ff_" plus the path, with the path
                // breaking ties.
                String key = String.format("%016x_%s", entry.mTakentime, entry.mFilepath);
                sortedEntries.put(key, entry);
            }
        }

        StringBuilder encodedHighlightIds = new StringBuilder();
        // This is also very important that for sort in highlight order
        Iterator<String> iterator = sortedEntries.keySet().iterator();
        ArrayList<Path> tempPaths = new ArrayList<Path>();
        while (iterator.hasNext()) {
            String entryKey = iterator.next();
            SlideshowableEntry entry = sortedEntries.get(entryKey);
            if (entry == null)
                continue;

            // Every highlight is built as an image path, whatever type the cover item had.
            Path path = getChildPath(true, entry.mId);

            encodedHighlightIds.append((encodedHighlightIds.length() != 0 ? "," : "") + path.getSuffix());
            pathList.add(path.toString());
            tempPaths.add(path);
        }
        Log.i(TAG, "UpdateHighlights(),path-" + mPath.toString() + ",count-"
                + pathList.size() + "/" + getMediaItemCount()
                + ",ids[" + encodedHighlightIds.toString()+"]");
        // Stored only after the loop, so readers see either the old list or the complete new one.
        mHighlightPaths = tempPaths;

        return pathList;
    }

    /**
     * Holds the id, file path and taken time of a highlight candidate, used to sort it and build
     * its path.
     */
    public static class SlideshowableEntry {
        int mId;
        String mFilepath;
        long mTakentime;
        public SlideshowableEntry(int id, String filepath, long takentime) {
            this.mId = id;
            this.mFilepath = filepath;
            this.mTakentime = takentime;
        }
    }

    /**
     * Upper bound on highlight candidates and on the highlight list size.
     */
    private static final int MAX_ITEM_COUNT = 20;

    /**
     * Returns image rows keyed by media id, best PHOTO_NICENESSSCORE first, limited to maxCount; a
     * repeated id keeps the last row read.
     */
    private SparseArray<SlideshowableEntry> getSlidshowableItems() {
        SparseArray<SlideshowableEntry> slideshowableItems = new SparseArray<SlideshowableEntry>();
        String selection = getSelection();
        if (selection == null || selection.isEmpty()) {
            calculateRows(mCachedCount);
            return slideshowableItems;
        }

        int totalCount = getMediaItemCount();
        // Up to 40 items the cap is min(total, 20), above that half the total: 15 gives 15, 30
        // gives 20, 50 gives 25.
        int maxCount = (totalCount <= MAX_ITEM_COUNT * 2)
                ? Math.min(totalCount, MAX_ITEM_COUNT) : (totalCount / 2);
        // Restricts candidates to rows whose media type column equals 1.
        selection += " AND " + MemoriesConstants.EventMediaView.TableInfo.MEDIA_TYPE + " = 1";

        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", "" + maxCount)
                .build();

        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(
                    uri, SLIDESHOWABLE_PROJECTION, selection, null,
                    " PHOTO_NICENESSSCORE DESC");
            if (cursor == null) {
                return slideshowableItems;
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(SLIDESHOWABLE_QUERY_INDEX_ID);
                String filepath = cursor.getString(SLIDESHOWABLE_QUERY_INDEX_FILEPATH);
                long takentime = cursor.getLong(SLIDESHOWABLE_QUERY_INDEX_TAKENTIME);
                slideshowableItems.put(id, new SlideshowableEntry(id, filepath, takentime));
            }
        } catch (Exception e) {
            Log.i(TAG, "query fail in getSlidshowableItems(), uri - " + uri.toString() + ", " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return slideshowableItems;
    }

    private void clearCoverItem() {
        mCoverItem = null;
    }

    /**
     * Marks the event view notifier and every day album as changed, so the next reload rebuilds
     * them.
     */
    void fakeChange() {
        mEventMediaViewNotifier.fakeChange();
        for (MemoriesDayAlbum album : mAlbums) {
            album.fakeChange();
        }
    }

    private static final String EXTERNAL_MEDIA = "external";
    private static final int INDEX_MEDIA_ID = 0;
    /**
     * Column positions in the projection built in loadSubMediaSets: id, count(*), base day,
     * timezone.
     */
    private static final int INDEX_ITEM_COUNT = INDEX_MEDIA_ID + 1;
    private static final int INDEX_BASE_DAY = INDEX_MEDIA_ID + 2;
    private static final int INDEX_E_TIMEZONE = INDEX_MEDIA_ID + 3;
    /**
     * Runs one grouped query with one row per base day, in ascending day order, and turns each row
     * into a day album.
     */
    private ArrayList<MemoriesDayAlbum> loadSubMediaSets() {
        ArrayList<MemoriesDayAlbum> albums = new ArrayList<MemoriesDayAlbum>();
        String selection = getSelection();
        if (selection == null || selection.isEmpty()) {
            return albums;
        }
        Cursor cursor = null;
        Uri uri = mBaseUri;
        try {
            String baseDay = MemoriesConstants.EventMediaView.TableInfo.BASE_DAY.toString();
            String[] projections = {
                        MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID.toString(),
                        COUNT_COLUMN,
                        baseDay,
                        MemoriesConstants.EventMediaView.TableInfo.E_TIMEZONE.toString()
            };
            // The GROUP BY is appended to the selection text, so the count(*) column counts the
            // items of each day.
            selection = selection + " GROUP BY " + baseDay;
            cursor = mResolver.query(uri, projections, selection, null, " BASE_DAY ASC, title ASC");

            if (cursor == null) {
                return albums;
            }

            loadAlbums(albums, cursor);
        } catch (Exception e) {
            Log.i(TAG, "query fail in loadSubMediaSets(), uri - " + uri.toString() + ", " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return albums;
    }

    /**
     * Each day album's path is this album's path with the base day time as its last segment, so
     * the same day maps to the same cached object across reloads.
     */
    private void loadAlbums(ArrayList<MemoriesDayAlbum> albums, Cursor cursor) throws Exception {
        while (cursor.moveToNext()) {
            int id     = cursor.getInt(INDEX_MEDIA_ID);
            long baseTime = cursor.getLong(INDEX_BASE_DAY);
            long timezone = cursor.getLong(INDEX_E_TIMEZONE);

            Path path = mPath.getChild(baseTime);
            MemoriesDayAlbum album = getAlbum(2, path, id, baseTime, timezone);

            // The day album is reloaded before its count is set, so the count from this grouped
            // row is what it keeps.
            album.reload();
            int count = cursor.getInt(INDEX_ITEM_COUNT);
            album.updateCount(count);

            albums.add(album);
        }
    }

    /**
     * Reuses a cached day album for the path or creates one under the Path.class lock; only
     * versions 2, 4 and 6 are accepted, and this class always passes 2.
     */
    private MemoriesDayAlbum getAlbum(int eventVersion, Path albumPath, int id, long baseDay, long timezone) {
        synchronized (Path.class) {
            MemoriesDayAlbum album;
            MediaObject object = mApplication.getDataManager().peekMediaObject(albumPath);
            if (object == null) {
                switch (eventVersion) {
                    case 2:
                    case 4:
                    case 6:
                        album = new MemoriesDayAlbum(
                                        albumPath, mApplication, id, baseDay, timezone, mBucketName, mBucketId, mIsHidden);
                        break;

                    default:
                        throw new IllegalArgumentException(String.valueOf(eventVersion));
                }
            } else {
                album = (MemoriesDayAlbum) object;
            }
            return album;
        }
    }

    @Override
    public String getDateString() {
        return mDateString;
    }

    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // Day-grouped types expose their day albums as sub sets; index must be within mAlbums.
        return mIsSupportSubAlbum ? mAlbums.get(index) : super.getSubMediaSet(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mIsSupportSubAlbum ? mAlbums.size() : super.getSubMediaSetCount();
    }

    @Override
    public boolean isSupportedFocusingSubItem() {
        return false;
    }

    @Override
    public int getMediaSetHeight(boolean isPortrait, int basicThumbnailLength) {
        // Example: a base length of 1080 split into 4 columns gives 270 per thumbnail, and 3 rows
        // give a height of 810.
        int thumbnailLength = (int) Math.ceil((double) basicThumbnailLength / getGroupColumnCount(isPortrait));
        return thumbnailLength * getGroupRowCount(isPortrait);
    }

    private void calculateRows(int count) {
        // Rounds up so a partial row counts: 10 items in 4 columns give 3 rows.
        mRowsInPortrait = (int) Math.ceil((double) count / getGroupColumnCount(true));
        mRowsInLandscape = (int) Math.ceil((double) count / getGroupColumnCount(false));
    }

    @Override
    public int getGroupRowCount(boolean isPortrait) {
        return isPortrait ? mRowsInPortrait : mRowsInLandscape;
    }

    @Override
    public int getGroupColumnCount(boolean isPortrait) {
        return MemoriesConstants.getMemoriesAlbumColumnCount(mApplication.getAndroidContext(), isPortrait);
    }

    @Override
    public int getSubMediaSetItemCount(int index) {
        // Out-of-range indexes and types without day albums report 0 instead of throwing.
        return (mIsSupportSubAlbum && (mAlbums.size() > index)) ? mAlbums.get(index).getMediaItemCount() : 0;
    }

    /**
     * Returns one item per activity id among rows whose latitude is not -999, skipping rows whose
     * column 20 string is null or empty.
     */
    public ArrayList<LocalMediaItem> getActivityRepresentList() {
        ArrayList<LocalMediaItem> items = new ArrayList<LocalMediaItem>();
        String selection = getSelection();
        if (selection == null || selection.isEmpty()) {
            return items;
        }
        selection += " AND LATITUDE != -999";

        Cursor cursor = null;
        Uri uri = mBaseUri;
        try {
            // Uses the class PROJECTION, whose column 2 is the minimum taken date of each group.
            cursor = mResolver.query(uri, PROJECTION,
                    selection + " GROUP BY " + MemoriesConstants.EventMediaView.TableInfo.ACTIVITY_ID.toString(),
                    null, null);

            if (cursor == null) {
                return items;
            }

            GalleryApp app = mApplication;
            while (cursor.moveToNext()) {
                String activityString = cursor.getString(20);
                if (activityString == null || activityString.equals("")) {
                    continue;
                }
                int id = cursor.getInt(0);
                boolean isImage = (cursor.getInt(9) == 1);
                Path path = getChildPath(isImage, id);

                LocalMediaItem item = (LocalMediaItem) loadOrUpdateItem(app, path, cursor, isImage);
                items.add(item);
            }
        } catch (Exception e) {
            Log.i(TAG, "query fail in getActivityRepresentList(), uri - " + uri.toString() + ", " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public ArrayList<String> getHighlightMediaPathStrings() {
        if (mHighlights == null) {
            mHighlights = updateHighlights();
        }

        return mHighlights;
    }

    public String getHighlightMusicPath() {
        // The animation type and the music path are chosen together, 0 or 1 at random;
        // getHighlightAnimationType reads 0 until this has run once.
        if (mHighlightMusicPath == null) {
            mHighlightAnimationType = new Random().nextInt(2);
            mHighlightMusicPath = MemoriesConstants.getMusicPath(mHighlightAnimationType);
        }

        return mHighlightMusicPath;
    }

    public int getHighlightAnimationType() {
        return mHighlightAnimationType;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(1, getName());

        return details;
    }

    enum Type {
        AllandHighlight,
        Days,
        Hidden,
        HiddenDays
    }

    private static final String[] HIDDENPATH_PROJECTION = {
        MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID.toString(),
        MemoriesConstants.EventMediaView.TableInfo.MEDIA_TYPE.toString()
    };

    private static final int HIDDENPATH_QUERY_INDEX_MEDIA_ID = 0;
    private static final int HIDDENPATH_QUERY_INDEX_MEDIA_TYPE = 1;

    @Override
    public ArrayList<Path> getHidddenPaths() {
        mIsloadedEventInfo = false;
        ArrayList<Path> result = new ArrayList<Path>();
        if (mHiddenMediaSelection.length() == 0) {
            return result;
        }

        ContentResolver cr = mApplication.getContentResolver();
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
        try {
            cursor = cr.query(uri, HIDDENPATH_PROJECTION, " AND (" + mHiddenMediaSelection + ")", null, null);
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(HIDDENPATH_QUERY_INDEX_MEDIA_ID);
                // Here the media type column, not column 9, decides between image and video paths.
                boolean isImage = (cursor.getInt(HIDDENPATH_QUERY_INDEX_MEDIA_TYPE) == 1);
                Path path = getChildPath(isImage, id);
                result.add(path);
            }
        } catch (Exception e) {
            Log.i(TAG, "query fail in getHidddenPaths(), uri-"+uri.toString()+", e-" + e);
        } finally {
            if (cursor != null) {cursor.close();}
        }

        return result;
    }

    @Override
    public int hidePaths(Context context, long taskId, ArrayList<Path> paths, MemoriesConstants.ResultListener lis) {
        if (paths == null) {
            return -1;
        }

        long[] ids = new long[paths.size()];
        for (int i = 0; i < ids.length ; i++) {
            ids[i] = Long.parseLong(paths.get(i).getSuffix());
        }

        Log.i(TAG, "Send Memories Action-MediaShowHide");
        Intent intent = new Intent("com.lge.cic.eden.service");
        intent.putExtra("MSG_TYPE", "MediaShowHide");
        intent.putExtra("EVENT_ID", getBucketId());
        if (ids.length > 0) {
            intent.putExtra("MEDIA_ID_LIST_TO_HIDE", ids);
            intent.putExtra("SHOW_ALL", false);
        } else {
            intent.putExtra("SHOW_ALL", true);
        }
        MemoriesOperations.hidePaths(context, taskId, intent, lis);
        return 0;
    }

    @Override
    public int getHideTitleResId() {
        return R.string.sp_select_file_to_hide_NORMAL;
    }

    public void updateEventAlbumInfo(MemoriesConstants.EventAlbumInfo info) {
        // A null stored name or date always counts as a change; otherwise only a different title
        // or date triggers an update.
        if ((mBucketName == null || !mBucketName.equals(info.mTitleAddress))
                || (mDateString == null || !mDateString.equals(info.mTitleDate))) {
            mBucketName = info.mTitleAddress;
            mDateString = info.mTitleDate;
            // Marking the notifier dirty makes the next reload refresh the cached data with the
            // new title.
            mEventMediaViewNotifier.fakeChange();
            Log.i(TAG, "updateEventInfo(), path-" + getPath() + ",Name-" + mBucketName + ",Date-" + mDateString);
            // The AllandHighlight album passes the info on to its Days counterpart so both show
            // the same title.
            if (mType == Type.AllandHighlight) {
                MemoriesAlbum child = getAlbumFromType(mApplication, getBucketId(), Type.Days);
                if (child != null) {
                    child.updateEventAlbumInfo(info);
                }
            }
        }
    }

    /**
     * Resolves the given paths to items and deletes them with any sub-item paths that multi-delete
     * items report; nothing is deleted when no item is found.
     */
    public void delete(ArrayList<Path> paths) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Path path : paths) {
            ids.add(Integer.parseInt(path.getSuffix()));
        }

        MediaItem[] mediaItems = getMediaItemById(mApplication, ids);
        if (mediaItems.length == 0) {
            return;
        }
        ArrayList<Path> deleteReceiverPaths = new ArrayList<Path>(paths);

        for (int i = 0 ; i < mediaItems.length ; i++) {
            MediaItem mediaItem = mediaItems[i];
            if (mediaItem instanceof IMultiDeleteSupportable) {
                ArrayList<Path> temp = ((IMultiDeleteSupportable)mediaItem).getSubItemPaths();
                if (temp != null && !temp.isEmpty()) {
                    deleteReceiverPaths.addAll(temp);
                }
            }
        }

        MemoriesOperations.delete(mApplication.getAndroidContext(), mBucketId, deleteReceiverPaths);
    }

    public boolean isSupportedHighlight() {
        if (mHighlights == null) {
            mHighlights = updateHighlights();
        }
        return !mHighlights.isEmpty();
    }

    public void updateHighlight() {
        mHighlights = updateHighlights();
        mHighlightAnimationType = new Random().nextInt(2);
        mHighlightMusicPath = MemoriesConstants.getMusicPath(mHighlightAnimationType);
    }

    @Override
    public void doHidePreProcess() {
        // Setting the flag before the fake change means the reload it triggers also renews the
        // item data versions.
        mUpdateItemVersion = true;
        fakeChange();
    }

    @Override
    public void doHidePostProcess() {
        mUpdateItemVersion = true;
    }

    @Override
    public void onDrawerSelected() {
        Context context = ((GalleryApp) mApplication).getAndroidContext();
        MemoriesOperations.sendKey(context, 0);
    }

    @Override
    protected void loadEventInfo() {
        // Types without day albums load event info every time; day-grouped types load it once per
        // reload and then pass the selections to each day album.
        if (!mIsSupportSubAlbum) {
            super.loadEventInfo();
        } else if (!mIsloadedEventInfo) {
            super.loadEventInfo();
            for (MemoriesDayAlbum album : mAlbums) {
                album.setSelections(mAllMediaSelection, mNormalMediaSelection);
            }
        }
    }

    /**
     * Resolves media ids to items with one IN query grouped by id, in ascending id order; a null
     * or empty list gives an empty array.
     */
    public static MediaItem[] getMediaItemById(GalleryApp application, ArrayList<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return new MediaItem[0];
        }

        ArrayList<MediaItem> result = new ArrayList<MediaItem>(ids.size());
        ContentResolver resolver = application.getContentResolver();
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
        String[] projection = MemoriesConstants.EventMediaView.PROJECTION;
        String idString = ids.toString();
        // ArrayList.toString gives "[1, 2, 3]", and removing the brackets leaves "1, 2, 3" for the
        // IN clause.
        String selection = "MEDIA_ID IN ("+idString.substring(1, idString.length()-1)+")";
        selection = selection+" GROUP BY MEDIA_ID";
        try {
            cursor = resolver.query(uri, projection, selection, null, "MEDIA_ID ASC");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                boolean isImage = (cursor.getInt(9) == 1);
                Path path = isImage ? Path.fromString("/memories/image/item").getChild(id)
                        : Path.fromString("/memories/video/item").getChild(id);
                MediaItem item = loadOrUpdateItem(application, path, cursor, isImage);
                result.add(item);
            }
        } catch (Exception e) {
            Log.w(TAG, "query fail in getMediaItemById(), uri-"+uri.toString() + "," + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result.toArray(new MediaItem[0]);
    }

    /**
     * Looks up an already created album only; e.g. AllandHighlight with id 7 peeks
     * "/memories/all/7/7" and returns null if it does not exist yet.
     */
    public static MemoriesAlbum getAlbumFromType(GalleryApp application, int albumId, Type type) {
        String prefix = null;
        switch (type) {
            case AllandHighlight : {
                prefix = ALL_ALBUM_STR;
                break;
            }

            case Days : {
                prefix = DAYALBUM_STR;
                break;
            }

            case Hidden : {
                prefix = HIDDEN_ALBUM_STR;
                break;
            }

            case HiddenDays : {
                prefix = HIDDEN_DAYS_ALBUM_STR;
                break;
            }

            default: {
                prefix = null;
                break;
            }
        }

        return (prefix == null) ? null
                : (MemoriesAlbum) application.getDataManager().peekMediaObject(
                        Path.fromString(prefix + albumId + "/" + albumId));
    }

    /**
     * Counts covers of media type 2 across all day albums; with includeCollection each cover
     * counts its sub-items, so a cover with 3 sub-items adds 3 and one with 0 adds 1.
     */
    public int getImageItemCount(boolean includeCollection) {
        int count = 0;
        for (MemoriesDayAlbum item: mAlbums) {
            ArrayList<MediaItem> covers = item.getCoverItems(item.getMediaItemCount());
            for (MediaItem cover: covers) {
                if (cover.getMediaType() == 2) {
                    if (!includeCollection) {
                        ++count;
                    } else {
                        int subCount = cover.getSubMediaItemCount();
                        count += ((subCount == 0) ? 1 : subCount);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the given ids minus those already in this event with visibility 0 or 1, keeping the
     * input order; for example, 5, 6, 7 with 6 present gives 5, 7.
     */
    public long[] removeDuplicatedIds(long[] dragIds) {
        long[] returnIds;

        StringBuilder sb = new StringBuilder();
        ArrayList<Long> targetIdList = new ArrayList<Long>();

        for (long id : dragIds) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(id);
            targetIdList.add(id);
        }
        String sourceString = sb.toString();
        Cursor cursor = null;
        Uri uri = mBaseUri;
        ArrayList<Long> removeIdList = new ArrayList<Long>();
        try {
            String columnMediaId = MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID.toString();
            String[] projections = { columnMediaId };
            String selection = columnMediaId + " IN (" + sourceString + ") "
                    + "AND EVENT_ID = " + mBucketId
                    + " AND " + "VISIBILITY in (0, 1)";
            // A null cursor returns null rather than an array, so callers must handle both
            // results.
            cursor = mResolver.query(uri, projections, selection, null,
                    " BASE_DAY ASC, title ASC");

            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                removeIdList.add((long) id);
            }
        } catch (Exception e) {
            Log.i(TAG, "query fail in removeDuplicatedIds(), uri - "
                    + uri.toString() + "\nException : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (long id : removeIdList) {
            // The long is boxed to Long, so this removes by value, not by index, and only the
            // first matching entry.
            targetIdList.remove(id);
        }

        returnIds = new long[targetIdList.size()];
        for (int index = 0 ; index < targetIdList.size() ; index++) {
            returnIds[index] = targetIdList.get(index);
        }

        return returnIds;
    }
}
