/*
 * Presents the photos and videos of one day as a grouped album, read from a content-provider view.
 * getSelection adds a base-day clause to the superclass filter, and every query here uses that
 * filter. The item count is queried once and cached, and each new count also recomputes the
 * portrait and landscape row counts used for layout height. Items are built from cursor rows, or
 * refreshed if the data manager already holds them. reload clears the count, cover list and name
 * only when the change notifier reports a change.
 */
package com.lge.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.Utils;
import com.lge.gallery.util.SortingOrderManager;

import java.util.ArrayList;

public class MemoriesDayAlbum extends AbstractMemoriesAlbum {

    private static final String TAG = "MemoriesDayAlbum";
    /**
     * Sentinel meaning the count has not been queried yet; mCachedCount starts here and reload
     * resets to it.
     */
    protected static final int INVALID_COUNT = -1;

    private final ContentResolver mResolver;
    protected final boolean mIsImage;
    protected final DataManager mDataManager;
    protected Uri mBaseUri;

    public static final String[] COUNT_PROJECTION = { "count(*)" };
    protected String[] mSizeProjection = { "SUM(size)" };
    protected String[] mProjection;
    protected String mBucketName;
    protected MediaItem mCoverItem = null;
    /**
     * Cached result of getCoverItems, cleared by reload.
     */
    private ArrayList<MediaItem> mCoverItems = null;

    protected SortingOrderManager mSortManager;
    protected MediaSource mMediaSource;

    private long mBaseDay;
    private final long mTimezone;
    private String mAlbumName;

    /**
     * Rows needed to lay out every item at the current column count; recomputed by calculateRows
     * whenever the count changes.
     */
    private int mRowsInPortrait;
    private int mRowsInLandscape;
    protected int mCachedCount = INVALID_COUNT;
    protected int mItemIdIndex;
    protected ChangeNotifier mEventMediaViewNotifier;

    private int mSlotGap;

    public MemoriesDayAlbum(Path path, GalleryApp application, int id, long day,
            long timezone, String name, int bucketId, boolean isHidden) {
        super(application, path, nextVersionNumber());
        mResolver = application.getContentResolver();
        mIsImage = true;
        mDataManager = application.getDataManager();
        mProjection = MemoriesConstants.EventMediaView.PROJECTION;
        mItemIdIndex = 0;
        mBucketId = bucketId;
        // The label comes from the day shifted by the timezone, while the separate name argument
        // is what getDateString returns.
        mBucketName = MemoriesConstants.getDateString(mApplication.getAndroidContext(), day + timezone);
        mBaseDay = day;
        mTimezone = timezone;
        mAlbumName = name;

        mBaseUri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
        mEventMediaViewNotifier = new ChangeNotifier(this, EVENT_MEDIA_VIEW, application);
        mItemIdIndex = 1;

        // Pixel gap placed between group rows in getMediaSetHeight.
        mSlotGap = mApplication.getResources().getDimensionPixelSize(R.dimen.lgalbumset_slot_gap);

        mIsHidden = isHidden;
    }

    private String getDayAlbumSelection() {
        // The leading AND assumes the superclass selection already holds a condition; with
        // mBaseDay 19000 it appends " AND <BASE_DAY column> = 19000".
        return " AND " + MemoriesConstants.EventMediaView.TableInfo.BASE_DAY.toString()
                + " = " + mBaseDay;
    }

    @Override
    protected String getSelection() {
        return super.getSelection() + getDayAlbumSelection();
    }

    public boolean hasActivityString() {

        boolean result = false;
        // Loading the cover items may trigger both the count query and an item query if neither is
        // cached yet.
        ArrayList<MediaItem> coverItems = getCoverItems(getMediaItemCount());
        for (MediaItem coverItem : coverItems) {
            if (coverItem instanceof IMemoriesMediaItem) {
                String activity = ((IMemoriesMediaItem) coverItem).getActivityStr();
                if (activity != null && !activity.equals("")) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public int getMediaItemCount() {
        // The query runs once; later calls return the cached value until reload or updateCount
        // resets it.
        if (mCachedCount == INVALID_COUNT) {
            String selection = getSelection();
            if (selection == null || selection.isEmpty()) {
                mCachedCount = 0;
                calculateRows(mCachedCount);
                return mCachedCount;
            }

            Cursor cursor = null;
            try {
                cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, selection, null, null);
                if (cursor == null) {
                    // A null cursor returns 0 without caching, so the next call queries again.
                    return 0;
                }
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
            } catch (Exception e) {
                // A failed query caches zero, so no retry happens until reload invalidates the
                // count.
                mCachedCount = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            calculateRows(mCachedCount);
        }
        return mCachedCount;
    }

    @Override
    public MediaItem getCoverItem() {
        if (mCoverItem != null) {
            return mCoverItem;
        }
        Cursor cursor = null;

        String selection = getSelection();

        if (selection == null || selection.isEmpty()) {
            return null;
        }

        try {
            // The limit parameter asks the provider for one row, and sorting by niceness score
            // descending makes it the highest-scoring item.
            Uri queryUri = mBaseUri.buildUpon()
                    .appendQueryParameter("limit", "1").build();
            // query from provider
            String sortBy = "PHOTO_NICENESSSCORE DESC";
            cursor = mResolver.query(queryUri, mProjection, selection, null, sortBy);

            if (cursor == null)
                return null;

            // Only the row left after the loop becomes the cover item.
            while (cursor.moveToNext()) {
                int mediaId = cursor.getInt(0);
                // column 9 flags whether the row is an image
                boolean isImage = cursor.getInt(9) == 1;

                Path itemPath = getChildPath(isImage, mediaId);
                MediaItem item = loadOrUpdateItem(itemPath, cursor, isImage);
                mCoverItem = item;
            }
        } catch (Exception e) {
            Log.i(TAG, "query fail, uri-" + mBaseUri.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mCoverItem;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // The album has no sub-sets, so every index maps to the album itself.
        return this;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        Cursor cursor = null;

        String selection = getSelection();

        if (selection == null || selection.isEmpty()) {
            return list;
        }

        // The limit is "offset,count": start 20 and count 10 give "20,10", skipping 20 rows and
        // returning 10.
        Uri queryUri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();

        try {
            // query from provider
            String sortBy = " date_taken ASC, title ASC";

            cursor = mResolver.query(queryUri, mProjection, selection, null, sortBy);

            if (cursor == null)
                return list;

            while (cursor.moveToNext()) {
                int mediaId = cursor.getInt(0);
                // column 9 flags whether the row is an image
                boolean isImage = cursor.getInt(9) == 1;

                Path itemPath = getChildPath(isImage, mediaId);

                MediaItem item = loadOrUpdateItem(itemPath, cursor, isImage);
                list.add(item);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    protected MediaItem loadOrUpdateItem(Path path, Cursor cursor, boolean isImage) {
        // Locking on Path.class keeps the check-then-create on the data manager's cache from
        // racing. The cached object must be a LocalMediaItem for the cast to succeed.
        synchronized (Path.class) {
            DataManager dataManager = mApplication.getDataManager();
            LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);

            if (item == null) {
                if (isImage) {
                    item = new MemoriesImage(path, mApplication, cursor);
                } else {
                    item = new MemoriesVideo(path, mApplication, cursor);
                }
            } else {
                // An existing object is refreshed from the current cursor row instead of being
                // recreated.
                item.updateContent(cursor);
            }
            return item;
        }
    }

    @Override
    public int getSupportedOperations() {
        return 603980800;
    }

    @Override
    public int getLGESupportedOperations() {
        return 46;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public String getName() {
        if (mBucketName == null) {
            // The name is null after reload and is rebuilt here on first use.
            mBucketName = MemoriesConstants.getDateString(mApplication.getAndroidContext(), mBaseDay + mTimezone);
        }
        return mBucketName;
    }

    /**
     * Lets a caller supply a known count, which skips the count query and still updates the row
     * counts.
     */
    public void updateCount(int count) {
        mCachedCount = count;
        calculateRows(count);
    }

    @Override
    public long reload() {
        boolean isImageDirty = mEventMediaViewNotifier.isDirty();
        // Invalidation happens only when the notifier is dirty; a new version number tells
        // observers the data changed.
        if (isImageDirty) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
            mCoverItems = null;
            mBucketName = null;
        }
        return mDataVersion;
    }

    void fakeChange() {
        // Marks the notifier, so the next reload invalidates the cached data.
        mEventMediaViewNotifier.fakeChange();
    }

    @Override
    public String getDateString() {
        return mAlbumName;
    }

    @Override
    public boolean isSupportedFocusingSubItem() {
        return true;
    }

    @Override
    public ArrayList<MediaItem> getCoverItems(int count) {
        ArrayList<MediaItem> items = mCoverItems;

        if (items == null) {
            // The first request's count fixes the cached list; later calls return the same list
            // whatever count they pass.
            items = getMediaItem(0, count);
            mCoverItems = items;
        }

        return items;
    }

    @Override
    public int getMediaSetHeight(boolean isPortrait, int slotWidth) {

        // With slotWidth 1000, 4 columns, 10 items (3 rows) and an 8px gap: slot 250, height 250*3
        // + 2*8 = 766.
        int slotSize = (int) Math.ceil((double) slotWidth / getGroupColumnCount(isPortrait));
        int groupRowCount = getGroupRowCount(isPortrait);
        int totalslotGap = (groupRowCount - 1) * mSlotGap;

        return slotSize * groupRowCount + totalslotGap;
    }

    private void calculateRows(int itemCount) {
        // Rounds up, so 10 items in 4 columns need 3 rows and 0 items need 0 rows.
        mRowsInPortrait = (int) Math.ceil((double) itemCount / getGroupColumnCount(true));
        mRowsInLandscape = (int) Math.ceil((double) itemCount / getGroupColumnCount(false));
    }

    @Override
    public int getGroupRowCount(boolean isPortrait) {
        // Called for its side effect: it makes sure the count and row fields are computed before
        // they are read.
        getMediaItemCount();
        return isPortrait ? mRowsInPortrait : mRowsInLandscape;
    }

    @Override
    public int getGroupColumnCount(boolean isPortrait) {
        return MemoriesConstants.getMemoriesAlbumColumnCount(mApplication.getAndroidContext(),
                isPortrait);
    }

    public void setSelections(String selection, String normalSelection) {
        mAllMediaSelection = selection;
        mNormalMediaSelection = normalSelection;
        // Setting the selections marks event info as loaded for the superclass.
        mIsloadedEventInfo = true;
    }

    public void updateEventAlbumInfo(String title) {
        // A title change counts only when a name already exists and differs; the fake change makes
        // the next reload refresh the cached data.
        if (mAlbumName != null && !mAlbumName.equals(title)) {
            mAlbumName = title;
            mEventMediaViewNotifier.fakeChange();
        }
    }
}
