/*
 * Base class for one cloud folder of either images or videos, read through a content provider
 * whose URI comes from CloudInfo. Every query filters the folder id column by the bucket id, so
 * the count, total size, cover item and item pages all come from the same selection. The count and
 * cover are cached until reload() finds the change notifier dirty or updateCloudInfo() swaps the
 * provider info, and a sort-order change marks the notifier dirty through a fake change.
 * Subclasses turn cursor rows into MediaItems via loadOrUpdateItem, and the static helpers collect
 * item and caption URIs and pass them to CloudHubHelper for download.
 */
package com.lge.gallery.webalbum.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ChangeNotifier;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MediaSource;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.SortingOrderManager;
import com.lge.gallery.util.StorageStateManager;

import java.util.ArrayList;

public abstract class CloudAlbum extends MediaSet implements ICloudAlbum {

    private static final String TAG = CloudAlbum.class.getSimpleName();
    protected final GalleryApp mApplication;
    /**
     * Single aggregate column; the count query returns one row whose first column is the number of
     * matching items.
     */
    public static final String[] COUNT_PROJECTION = {"count(*)"};

    /**
     * Marks mCachedCount as not yet known, so getMediaItemCount queries again.
     */
    protected static final int INVALID_COUNT = -1;



    protected final DataManager mDataManager;

    protected final Context mContext;

    protected final int mBucketId;

    protected final String mBucketName;

    protected final boolean mIsImage;

    protected String mSelection;

    protected String[] mSelectionArgs;
    protected String[] mProjection;
    /**
     * Aggregate projection for getMediaItemSize, giving the total of the size column over the
     * folder's rows.
     */
    protected String[] mSizeProjection = {"SUM(size)"};

    protected Uri mBaseUri;

    protected int mCachedCount = INVALID_COUNT;

    protected CloudInfo mCloudInfo;

    /**
     * Parent path for items; each item path is this path's child keyed by the row id, e.g. id 42
     * becomes child 42 of the image item path.
     */
    protected Path mItemPath;

    /**
     * Column of mProjection that must hold the item id used to build item paths.
     */
    protected int mItemIdIndex;

    /**
     * Filled by getCoverMediaItem; cleared by reload on a change and by updateCloudInfo.
     */
    protected MediaItem mCoverItem = null;

    protected MediaSource mMediaSource;

    /**
     * Column compared with the bucket id in mSelection.
     */
    protected String mStrFolderId = "album_id";

    /**
     * Rows with the same date_taken are ordered by title, so their order is fixed.
     */
    protected String mOrderClauseASC = " date_taken ASC, title ASC";
    protected String mOrderClauseDESC = " date_taken DESC, title DESC";

    protected ChangeNotifier mNotifier;
    protected SortingOrderManager mSortManager;

    public CloudAlbum(Path path, GalleryApp application, int bucketId, boolean isImage,
            String name, CloudInfo cinfo) {
        super(path, nextVersionNumber());
        mApplication = application;
        mContext = application.getAndroidContext();
        mBucketId = bucketId;
        mBucketName = name;
        mIsImage = isImage;
        mDataManager = application.getDataManager();
        updateCloudInfo(cinfo);
        // Produces "album_id = ?" with the bucket id as its argument, e.g. bucket 7 selects rows
        // whose album_id is 7.
        mSelection = mStrFolderId + " = ?";
        mSelectionArgs = new String[] { String.valueOf(mBucketId) };
        mItemIdIndex = 0;
        mNotifier = new ChangeNotifier(this, mBaseUri, application);

        mSortManager = SortingOrderManager.getInstance(mContext);
        // Any sort-order change marks the notifier dirty, so the next reload() bumps the version
        // and drops the cached count and cover. The callback reads mNotifier when it fires, so it
        // uses whichever notifier updateCloudInfo installed last.
        mSortObserver = new SortingOrderManager.SortingOrderObserver() {
            @Override
            public void sortChanged(SortingOrderManager.SortEvent sortEvent, int prevOder, int currentOrder) {
                mNotifier.fakeChange();
            }
        };
        mSortManager.registerObserver(mSortObserver);

    }

    /**
     * Switches to new provider info: images always take the image URI, and videos do so only when
     * a video URI exists; otherwise the base URI and item path keep their previous values. A new
     * notifier is built on the chosen URI, and the cached count and cover are dropped so that the
     * next reads query the new source.
     */
    @Override
    public void updateCloudInfo(CloudInfo cinfo) {
        mCloudInfo = cinfo;
        if (mIsImage) {
            mBaseUri = Uri.parse(mCloudInfo.mUriStrImage);
            mItemPath = Path.fromString("/" + mCloudInfo.mPrefix + "/image/item");
        } else {
            if (mCloudInfo.mUriStrVideo != null) {
                mBaseUri = Uri.parse(mCloudInfo.mUriStrVideo);
                mItemPath = Path.fromString("/" + mCloudInfo.mPrefix + "/video/item");
            }
        }
        mNotifier = new ChangeNotifier(this, mBaseUri, mApplication);
        mCachedCount = INVALID_COUNT;
        mCoverItem = null;
    }

    /**
     * Runs a count(*) query only while the cache is unset. A null cursor returns 0 without
     * caching. An exception triggers the storage-full check and leaves the cache unset, so the
     * next call queries again.
     */
    @Override
    public int getMediaItemCount() {
        if (mCachedCount == INVALID_COUNT) {
            Cursor cursor = null;

            try {
                cursor = mContext.getContentResolver().query(mBaseUri, COUNT_PROJECTION, mSelection,
                        mSelectionArgs, null);
                if (cursor == null) {
                    return 0;
                }
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
            } catch (Exception e) {
                StorageStateManager.checkMemFullState(mContext, true);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mCachedCount;
    }

    /**
     * Sums the size column over the folder on every call, with no caching; a null cursor or a
     * failed query gives 0.
     */
    @Override
    public long getMediaItemSize() {
        long temp = 0;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(mBaseUri, mSizeProjection, mSelection,
                    mSelectionArgs, null);
            if (cursor == null) {
                return 0;
            } else {
                Utils.assertTrue(cursor.moveToNext());
                temp = cursor.getLong(0);
            }
        } catch (Exception e) {
            StorageStateManager.checkMemFullState(mContext, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return temp;
    }

    @Override
    public String getName() {
        return mBucketName;
    }

    /**
     * Returns the current version and takes a new one only when the notifier reports a change; the
     * count and cover caches are reset at the same time.
     */
    @Override
    public long reload() {

        if (mNotifier.isDirty()) {
            // Updates a version number
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
            mCoverItem = null;
        }
        return mDataVersion;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public MediaItem getCoverMediaItem() {
        if (mCoverItem != null) {
            return mCoverItem;
        }
        
        // The limit query parameter asks the provider for only the first row in the chosen order.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", "1").build();
        Cursor cursor = null;
        GalleryUtils.assertNotInRenderThread();
        try {
            String order;
            int sortOrder = mSortManager.getSortingOrder();
            // With FOCUS_LATEST_IMAGE the cover is always the newest item, whatever the user's
            // sort order. Otherwise order 0 picks ascending and any other value picks descending.
            if (LGConfig.Feature.FOCUS_LATEST_IMAGE) {
                order = mOrderClauseDESC;
            } else {
                order = (sortOrder == 0)? mOrderClauseASC: mOrderClauseDESC;
            }
            cursor = mContext.getContentResolver().query(uri, mProjection, mSelection,
                    mSelectionArgs, order);
            if (cursor == null) {
                return null;
            }
            // An empty result shows the folder has no items, so the count cache is set to 0
            // without a separate count query.
            if (!cursor.moveToFirst()) {
                mCachedCount = 0;
                return null;
            }
            int id = cursor.getInt(mItemIdIndex);
            Path path = mItemPath.getChild(id);
            MediaItem item = loadOrUpdateItem(path, cursor, mApplication, mIsImage);
            mCoverItem = item;
            return item;
        } catch (Exception e) {
            // On any failure the generic MediaSet cover is returned and nothing is cached.
            return super.getCoverMediaItem();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int getSourceType() {
        return 2;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int limit) {
        // The limit parameter takes the offset,count form; start 20 and limit 10 give "20,10",
        // which is rows 21 to 30 in sort order.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", start + "," + limit).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        Cursor cursor = null;
        GalleryUtils.assertNotInRenderThread();
        try {
            String order;
            // Pages follow the user sort order only, with no FOCUS_LATEST_IMAGE override: 0 means
            // ascending and anything else descending.
            order = (mSortManager.getSortingOrder() == 0)? mOrderClauseASC: mOrderClauseDESC;
            cursor = mContext.getContentResolver().query(uri, mProjection, mSelection,
                    mSelectionArgs, order);
            if (cursor == null) {
                return list;
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(mItemIdIndex);
                Path path = mItemPath.getChild(id);
                MediaItem item = loadOrUpdateItem(path, cursor, mApplication, mIsImage);
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public CloudInfo getCloudInfo() {
        return mCloudInfo;
    }

    @Override
    public android.net.Uri getContentUri() {
        return CloudHubMediaStore.FolderInfo.getContentUri(mCloudInfo.mAccountId, mBucketId);
    }

    /**
     * Only CloudMediaItems of the video type qualify; a null caption string or any other object
     * gives null.
     */
    public static android.net.Uri getCaptionUri(MediaObject object) {
        // media type 4 is video
        if (object.getMediaType() == 4 && object instanceof CloudMediaItem) {
            CloudMediaItem cMediaItem = (CloudMediaItem) object;
            String captionUri = cMediaItem.getCaptionUri();
            if (captionUri != null) {
                return android.net.Uri.parse(captionUri);
            }
        }
        return null;
    }

    /**
     * Appends the caption URI, if there is one, before the item's content URI, so a captioned item
     * adds two URIs in that order. Returns whether a caption was added.
     */
    public static boolean addCaptionIfNeeded(java.util.List<android.net.Uri> contents,
            MediaObject object) {
        boolean hasCaption = false;
        android.net.Uri captionUri = getCaptionUri(object);
        if (captionUri != null) {
            contents.add(captionUri);
            hasCaption = true;
        }
        // Now add content uri anyway
        contents.add(object.getContentUri());
        return hasCaption;
    }

    /**
     * Queries every row of the folder with no limit or order and resolves each id to a MediaObject
     * through the DataManager; rows with no object are skipped. Returns true if any item had a
     * caption. A failure is logged, and the flag found up to that point is returned.
     */
    public boolean getAllItemUris(Context context, java.util.List<android.net.Uri> contents) {
        boolean hasSubtitle = false;
        Cursor cursor = null;
        GalleryUtils.assertNotInRenderThread();
        try {
            cursor = mContext.getContentResolver().query(mBaseUri, mProjection, mSelection, mSelectionArgs, null);
            if (cursor == null) {
                return hasSubtitle;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(mItemIdIndex);
                Path path = mItemPath.getChild(id);
                MediaObject object = mDataManager.getMediaObject(path);
                if (object != null && addCaptionIfNeeded(contents, object)) {
                    hasSubtitle = true;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "unexpected exception : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasSubtitle;
    }

    /**
     * Same URI collection for an explicit list of paths, in the order given.
     */
    public static boolean getSelectedUrisWithSubtitle(
            DataManager dataManager, java.util.ArrayList<Path> selected, java.util.List<android.net.Uri> contents) {
        boolean hasSubtitle = false;
        for (Path path : selected) {
            MediaObject object = dataManager.getMediaObject(path);
            if (object != null && addCaptionIfNeeded(contents, object)) {
                hasSubtitle = true;
            }
        }
        return hasSubtitle;
    }

    /**
     * Downloads from this album alone and uses its path prefix to find the account.
     */
    @Override
    public void download(Context context, java.util.ArrayList<Path> selected) {
        CloudAlbum.download(context, selected, new MediaSet[] { this }, mPath.getPrefix());
    }

    // A null "selected" list means every item of the given cloud sources.
    public static void download(Context context, java.util.ArrayList<Path> selected,
            MediaSet[] sources, String prefix) {
        // The application context must be the GalleryApp for this cast to succeed.
        DataManager dataManager = ((GalleryApp) context.getApplicationContext()).getDataManager();
        java.util.ArrayList<android.net.Uri> contents = new java.util.ArrayList<android.net.Uri>();

        boolean hasCaption = false;
        if (selected != null) {
            hasCaption = getSelectedUrisWithSubtitle(dataManager, selected, contents);
        } else {
            // Only CloudAlbum sources can list their items, so any other MediaSet in the array is
            // ignored.
            for (int i = 0; i < sources.length; i++) {
                MediaSet mediaSet = sources[i];
                if (mediaSet instanceof CloudAlbum) {
                    CloudAlbum cloudAlbum = (CloudAlbum) mediaSet;
                    if (cloudAlbum.getAllItemUris(context, contents)) {
                        hasCaption = true;
                    }
                }
            }
        }


        // The account id is looked up from the path prefix, and the caption flag tells the helper
        // whether the list contains caption URIs.
        CloudHubHelper.download(context, CloudAccountHelper.getAccountId(prefix), contents, hasCaption);
    }

    /**
     * Subclasses build or refresh the item for the path from the cursor's current row. The cursor
     * is already positioned, and the caller closes it afterwards.
     */
    protected abstract MediaItem loadOrUpdateItem(Path path, Cursor cursor,
            GalleryApp app, boolean isImage);
}
