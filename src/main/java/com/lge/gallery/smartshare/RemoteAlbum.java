/*
 * Presents one server's images or videos from a SmartShare content provider as a leaf media set.
 * Rows are filtered by server_id equal to the bucket id. Each row becomes a media item under a
 * child of the item path named by the row id; an existing item is reused and refreshed from the
 * cursor. The item count and cover item stay cached until reload() finds the change notifier
 * dirty, after a content change on the base URI or a sort change; it then bumps the data version
 * and drops both caches.
 */
package com.lge.gallery.smartshare;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ChangeNotifier;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaDetails;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.smartshare.common.DlnaMediaItem;
import com.lge.gallery.smartshare.common.SmartShareUtil;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.SortingOrderManager;
import com.lge.gallery.util.StorageStateManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class RemoteAlbum extends MediaSet {
    private static final String TAG = "RemoteAlbum";
    /**
     * Marks mCachedCount as unknown, so the next getMediaItemCount() queries the provider.
     */
    private static final int INVALID_COUNT = -1;
    protected final GalleryApp mApplication;

    protected final int mBucketId;
    private String mBucketName;
    private final boolean mIsImage;
    private final Uri mBaseUri;
    private final String[] mProjection;

    /**
     * Rebuilt on every getMediaItem() call from the current sort order.
     */
    private String mOrderClause = null;
    private String mWhereClause = "";
    private final ChangeNotifier mNotifier;
    /**
     * Parent path for items; each item's path is its child named by the row id in column 0.
     */
    protected final Path mItemPath;
    private final ContentResolver mResolver;

    /**
     * Set by a count query, or to 0 when the cover query finds no rows; reset by reload().
     */
    private int mCachedCount = INVALID_COUNT;
    /**
     * Kept across calls until clearCoverItem() or a dirty reload().
     */
    private MediaItem mCoverItem = null;

    
    private SortingOrderManager mManager;

    public RemoteAlbum(Path path, GalleryApp application, int bucketId,
            boolean isImage, String bucketName, int storageType) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mBucketId = bucketId;
        mBucketName = bucketName;
        mIsImage = isImage;
        // Image and video albums differ only in content URI, column projection and item path, each
        // chosen from the storage type.
        if (isImage) {
            mWhereClause = "server_id = ?";
            mBaseUri = SmartShareUtil.getImagesURI(storageType);
            mProjection = SmartShareUtil.IMGAE_PROJECTION;
            mItemPath = SmartShareUtil.getImageItemPath(storageType);
        } else {
            mWhereClause = "server_id = ?";
            mBaseUri = SmartShareUtil.getVideosURI(storageType);
            mProjection = SmartShareUtil.VIDEO_PROJECTION;
            mItemPath = SmartShareUtil.getVideoItemPath(storageType);
        }
        // Watches mBaseUri, so provider changes mark the album dirty for the next reload().
        mNotifier = new ChangeNotifier(this, mBaseUri, application);

        mManager = SortingOrderManager.getInstance(mApplication.getAndroidContext());
        // A sort change reorders items without changing data, so it forces a fake change; reload()
        // then issues a new version and drops the cached cover and count.
        mSortObserver = new SortingOrderManager.SortingOrderObserver() {
            @Override
            public void sortChanged(SortingOrderManager.SortEvent sortEvent, int prevOder,
                    int currentOrder) {
                mNotifier.fakeChange();
            }
        };
        mManager.registerObserver(mSortObserver);
    }

    /**
     * Returns up to count items from offset start in the current sort order. Each item is built
     * through the subclass's loadOrUpdateItem for this bucket.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        DataManager dataManager = mApplication.getDataManager();
        // The limit parameter carries "start,count"; for example, start 20 and count 10 give
        // "20,10".
        Uri urilimit = mBaseUri.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();

        // Provider queries block, so this must not run on the render thread.
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;

        int orderKey = mManager.getSortingOrder();
        // Sort key 0 puts the oldest first and any other value the newest first, with display name
        // breaking ties in the same direction.
        if (orderKey == 0) {
            mOrderClause = "datetaken ASC, _display_name ASC";
        } else {
            mOrderClause = "datetaken DESC, _display_name DESC";
        }

        try {
            cursor = mResolver.query(urilimit, mProjection, mWhereClause, new String[] {
                    String.valueOf(mBucketId)
            }, mOrderClause);
            // A null cursor yields an empty list instead of an error.
            if (cursor == null) {
                Log.w(TAG, "query fail: " + urilimit);
                return result;
            }
            while (cursor.moveToNext()) {
                int fileID = cursor.getInt(0);
                Path childPath = mItemPath.getChild(fileID);
                MediaItem item = loadOrUpdateItem(childPath, cursor, dataManager, mApplication,
                        mIsImage, mBucketId);
                result.add(item);
            }
        } catch (Exception e) {
            // Return the items loaded so far.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the item already registered for path, refreshed from the current cursor row. If none
     * exists, it creates one by reflection from the image or video class in instanceInfo. Returns
     * null when the cursor or instanceInfo is null, when the matching class is null, or when
     * construction fails; failures are only logged.
     */
    private static MediaItem loadOrUpdateItem(Path path, Cursor cursor, DataManager dataManager,
            GalleryApp app, boolean isImage, InstanceInformation instanceInfo) {
        DlnaMediaItem item = null;
        if (cursor == null) {
            return null;
        }
        if (instanceInfo == null) {
            return null;
        }
        // Locking on Path.class makes the look-up and the creation one step, so two threads cannot
        // build two items for the same path.
        synchronized (Path.class) {
            item = (DlnaMediaItem) dataManager.peekMediaObject(path);
            if (item == null) {
                // Look for the suitable class of instance to return.
                Class<? extends DlnaMediaItem> instanceClass = null;
                if (isImage) {
                    instanceClass = instanceInfo.imageClass;
                } else {
                    instanceClass = instanceInfo.videoClass;
                }
                if (instanceClass != null) {
                    // There is instance to return.
                    try {
                        // The item class must declare a public constructor taking Path, GalleryApp
                        // and Cursor, which reads the cursor's current row.
                        Constructor<?> constructor = instanceClass.getConstructor(Path.class,
                                GalleryApp.class, Cursor.class);
                        item = (DlnaMediaItem) constructor.newInstance(path, app, cursor);
                    } catch (NoSuchMethodException e) {
                        Log.w(TAG, "Cannot find Remote class's constructor.");
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "Invalid argurments for remote constructor.");
                    } catch (InstantiationException e) {
                        Log.w(TAG, "Failed to instantiate.");
                    } catch (IllegalAccessException e) {
                        Log.w(TAG, "Accessing denied to Remote class.");
                    } catch (InvocationTargetException e) {
                        Log.w(TAG, "Invocation is failed.");
                    }
                } else {
                    // There is no instance to return.
                }
            } else {
                // A cached item is updated in place, so holders of it see the new row data.
                item.updateContent(cursor);
            }
            return item;
        }
    }

    /**
     * Subclasses map the row at the given path to an item for this bucket.
     */
    protected abstract MediaItem loadOrUpdateItem(Path path, Cursor cursor, DataManager dataManager,
            GalleryApp app, boolean isImage, int bucketId);

    /**
     * Placeholder returned when no cover can be loaded.
     */
    protected abstract MediaItem getEmptyItem();

    /**
     * Pairs the image and video item classes; a null class means no new item of that kind is
     * created.
     */
    public static class InstanceInformation {
        public final Class<? extends DlnaMediaItem> imageClass;
        public final Class<? extends DlnaMediaItem> videoClass;

        public InstanceInformation(Class<? extends DlnaMediaItem> imageClass,
                Class<? extends DlnaMediaItem> videoClass) {
            this.imageClass = imageClass;
            this.videoClass = videoClass;
        }
    }

    /**
     * Forces the next getCoverItem() to query the provider again.
     */
    public void clearCoverItem() {
        mCoverItem = null;
    }

    /**
     * Queries one row and returns its item as the cover, caching it only when an item was actually
     * built. Otherwise it returns the empty item, and the next call queries again.
     */
    protected MediaItem getCoverItem(InstanceInformation instanceInfo) {
        if (mCoverItem != null) {
            // Cover is found already. Just return it.
            return mCoverItem;
        }
        DataManager dataManager = mApplication.getDataManager();
        Uri uriLimit = mBaseUri.buildUpon().appendQueryParameter("limit", "1").build();

        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;
        try {
            String orderByClause = null;
            int sortingOrderByUI = mManager.getSortingOrder();

            // With FOCUS_LATEST_IMAGE on, the newest item is the cover whatever the UI sort order.
            if (LGConfig.Feature.FOCUS_LATEST_IMAGE) {
                orderByClause = "datetaken DESC, _display_name DESC";
            } else if (sortingOrderByUI == 0) {
                orderByClause = "datetaken ASC, _display_name ASC";
            } else {
                orderByClause = "datetaken DESC, _display_name DESC";
            }

            String whereClause = "server_id = ?";
            String[] selectionArgs = new String[] {
                String.valueOf(mBucketId)
            };
            cursor = mResolver.query(uriLimit, mProjection, whereClause, selectionArgs, orderByClause);
            if (cursor == null) {
                return getEmptyItem();
            }
            // No rows means the album is empty, so the count cache is set to 0 without a separate
            // count query.
            if (!cursor.moveToFirst()) {
                mCachedCount = 0;
                return getEmptyItem();
            }
            int fileID = cursor.getInt(0);
            Path childPath = mItemPath.getChild(fileID);
            MediaItem item = loadOrUpdateItem(childPath, cursor, dataManager, mApplication, mIsImage,
                    instanceInfo);
            if (item == null) {
                item = getEmptyItem();
            } else {
                mCoverItem = item;
            }
            return item;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills an array aligned with ids, which must be in ascending order. It runs one range query
     * from the first to the last id, sorted by _id, and merges the rows against the list. Example:
     * ids [3,5,9] with rows 3,4,5,7,9 fill slots 0, 1 and 2 from rows 3, 5 and 9, and rows 4 and 7
     * are skipped.
     */
    protected static MediaItem[] getMediaItemById(int storageType, GalleryApp application,
            boolean isImage, ArrayList<Integer> ids, InstanceInformation instanceInfo) {
        MediaItem[] result = new MediaItem[ids.size()];

        // An empty list gives an empty array, since there is no range to query.
        if (ids.isEmpty()) {
            return result;
        }

        int idLow = ids.get(0).intValue();
        int idHigh = ids.get(ids.size() - 1).intValue();

        Uri baseUri;
        String[] projection;
        Path itemPath;
        ContentResolver resolver = application.getContentResolver();
        if (isImage) {
            baseUri = SmartShareUtil.getImagesURI(storageType);
            projection = SmartShareUtil.IMGAE_PROJECTION;
            itemPath = SmartShareUtil.getImageItemPath(storageType);
        } else {
            baseUri = SmartShareUtil.getVideosURI(storageType);
            projection = SmartShareUtil.VIDEO_PROJECTION;
            itemPath = SmartShareUtil.getVideoItemPath(storageType);
        }

        String whereClause = " _id BETWEEN ? AND ?";
        String[] selectionArgs = new String[] {
                String.valueOf(idLow), String.valueOf(idHigh)
        };
        String orderClause = "_id";

        DataManager dataManger = application.getDataManager();
        Cursor cursor = null;
        try {
            cursor = resolver.query(baseUri, projection, whereClause, selectionArgs, orderClause);
            if (cursor == null) {
                Log.w(TAG, "query fail" + baseUri);
                return result;
            }

            int idx = 0;
            int length = ids.size();
            int id;

            while (idx < length && cursor.moveToNext()) {
                id = cursor.getInt(0);
                // This row comes before the next wanted id, so it is skipped.
                if (ids.get(idx) > id) {
                    continue;
                }
                // Steps past wanted ids smaller than this row; once no ids remain, the array is
                // complete and returned.
                while (ids.get(idx) < id) {
                    if (++idx >= length) {
                        // We've mapped up all the photos.
                        return result;
                    }
                }
                Path childPath = itemPath.getChild(id);
                MediaItem item =
                        loadOrUpdateItem(childPath, cursor, dataManger, application, isImage,
                                instanceInfo);
                result[idx] = item;
                ++idx;
            }
        } catch (Exception e) {
            // Return the items loaded so far.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts this bucket's rows with the count projection and caches the value. Later calls return
     * the cache until reload() or an empty cover query changes it.
     */
    @Override
    public int getMediaItemCount() {
        if (mCachedCount == INVALID_COUNT) {
            Cursor cursor = null;
            try {
                cursor = mResolver.query(mBaseUri, SmartShareUtil.COUNT_PROJECTION,
                        mWhereClause, new String[] {
                                String.valueOf(mBucketId)
                        }, null);
                if (cursor == null) {
                    Log.w(TAG, "query fail");
                    return 0;
                }
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);

            } catch (Exception e) {
                // On failure a full-memory check runs and the cache stays unset, so the next call
                // queries again. The cast requires the application object to also be a Context.
                StorageStateManager.checkMemFullState((Context) mApplication, true);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mCachedCount;
    }

    /**
     * Reads the bucket's total size from column 0 of the size projection on every call, without
     * caching. Returns 0 on a null cursor or on failure.
     */
    @Override
    public long getMediaItemSize() {
        long mSize = 0;
        Cursor cursor = null;
        try {
            cursor = mResolver.query(mBaseUri, SmartShareUtil.SIZE_PROJECTION,
                    mWhereClause, new String[] {
                            String.valueOf(mBucketId)
                    }, null);
            if (cursor == null) {
                Log.w(TAG, "query fail");
                return 0;
            }
            Utils.assertTrue(cursor.moveToNext());
            mSize = cursor.getLong(0);

        } catch (Exception e) {
            StorageStateManager.checkMemFullState((Context) mApplication, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mSize;
    }

    @Override
    public String getName() {
        return mBucketName;
    }

    /**
     * Only a dirty notifier bumps the version; otherwise callers get the same version and keep
     * their loaded data.
     */
    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
            clearCoverItem();
        }
        return mDataVersion;
    }

    /**
     * Marks the album dirty without any provider change, so the next reload() issues a new
     * version.
     */
    public void fakeChange() {
        mNotifier.fakeChange();
    }

    @Override
    public MediaDetails getDetails() {
        // Adds the album name and the total item size to the base details.
        MediaDetails details = super.getDetails();
        details.addDetail(1, getName());
        details.addDetail(17, getTotalMediaItemSize());
        return details;
    }

    @Override
    public int getLGESupportedOperations() {
        return 110;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public int getBucketId() {
        return mBucketId;
    }

    /**
     * Changes only the name that getName() returns; the data version stays as it is.
     */
    public void updateAlbumName(String aName) {
        mBucketName = aName;
    }
}
