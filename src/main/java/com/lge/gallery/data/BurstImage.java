/*
 * Represents a burst of photos that share a bucket id and a burst id as one gallery item, and fans
 * reads and edits out to the frames in it. The frame count comes from a count query and is
 * refreshed only when the item's change notifier on the base URI reports dirty. getSubMediaItem
 * queries the frames in title order and turns each row into a frame item through loadOrUpdateItem.
 * loadOrUpdateItem reuses or replaces cached objects while holding the lock on Path.class. Rotate,
 * favourite and location changes first load every frame and then call each frame's *Impl method,
 * which goes straight to the LocalImage behaviour, while delete removes every row of the group in
 * one call.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.contentmanager.BulkDeleteListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.webalbum.common.CloudApi;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class BurstImage extends LocalImage {
    private static final String TAG = "BurstImage";
    private static final String BURST_SHOT = "Burst";
    /**
     * Both selection arguments are always filled from bucketId and mBurstId, so every count, query
     * and delete here is limited to one burst within one bucket.
     */
    private static final String WHERE_CLAUSE = "bucket_id= ? AND burst_id = ?";
    /**
     * This is a single aggregate column, which getSubCount reads as column 0 of the only row.
     */
    private static final String[] BURST_COUNT_PROJECTION = new String[] {
        "count(burst_id)"
    };

    /**
     * It has the same columns as LocalImage's PROJECTION except slot 19, which is set to null. It
     * is built by clone so the parent's array is left untouched.
     */
    static final String[] BURST_PROJECTION;
    static {
        BURST_PROJECTION = PROJECTION.clone();
        BURST_PROJECTION[19] = null;
    }

    private final String mBurstId;
    private final Path mParentPath;
    /**
     * Cached frame count; it is recomputed in getSubMediaItemCount when the notifier is dirty and
     * overwritten by setBurstCount.
     */
    private int mBurstCount;
    protected GalleryApp mApplication;
    /**
     * Watches mBaseUri so that changes to the media table can trigger a recount.
     */
    private ChangeNotifier mNotifier;

    /**
     * Registers itself with the data manager for the given URI in its constructor, so each burst
     * item is watched from the moment it exists.
     */
    private static class ChangeNotifierForItem extends ChangeNotifier {
        public ChangeNotifierForItem(Uri uri, GalleryApp application) {
            super(null, uri, application);
            application.getDataManager().registerChangeNotifier(uri, this);
        }
    }

    public BurstImage(Path path, GalleryApp application, Cursor cursor, HashMap<String, Integer> cursorInfo, String burstId, int burstCount) {
        super(path, application, cursor, cursorInfo);
        mApplication = application;
        mBurstId = burstId;
        mBurstCount = burstCount;
        // Frame paths are built under this parent plus "/burst" (see getSubMediaItem).
        mParentPath = mPath.getParent();
        mNotifier = new ChangeNotifierForItem(mBaseUri, application);
    }

    /**
     * Returns the cached count unless the notifier is dirty, in which case a fresh count query
     * replaces it.
     */
    @Override
    public int getSubMediaItemCount() {
        if (mNotifier.isDirty()) {
            mBurstCount = getSubCount();
        }
        return mBurstCount;
    }

    /**
     * Counts the rows of this bucket and burst. A null cursor, an empty result or any exception
     * all give 0, and the finally block closes the cursor on every path.
     */
    private int getSubCount() {
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(mBaseUri,
                    BURST_COUNT_PROJECTION, WHERE_CLAUSE,
                    new String[] {
                            String.valueOf(bucketId), mBurstId
                    }, null);
            if (cursor == null) {
                Log.w(TAG, "query fail");
                return 0;
            }
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            return 0;
        } catch (Exception e) {
            Log.w(TAG, "Exception while getting burst count.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    @Override
    public ArrayList<MediaItem> getSubMediaItem(int start, int count) {
        // This method issues provider queries, so it must not run on the render thread.
        GalleryUtils.assertNotInRenderThread();
        DataManager dm = mApplication.getDataManager();

        // Paging goes through a "limit" query parameter of the form "start,count"; for example,
        // start 0 and count 5 give "0,5".
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", start + "," + count).build();

        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        Cursor cursor = null;

        // Apostrophes in the burst id are doubled so that the id stays inside one SQL string
        // literal in the sort expression. Any exception from the query returns the empty list.
        try {
            // Order by the numeric suffix following "<burstId>_Burst" in the title
            cursor = mApplication.getContentResolver().query(uri,
                    BURST_PROJECTION, WHERE_CLAUSE, new String[] {
                            String.valueOf(bucketId), mBurstId
                    }, "replace(title, '" + String.valueOf(mBurstId).replace("'", "''") + "_" + "Burst" + "', 0)*1" + " ASC");

        } catch (Exception e) {
            return items;
        }

        if (cursor == null) {
            Log.w(TAG, "query fail: " + uri);
            return items;
        }

        try {
            while (cursor.moveToNext()) {
                // The first column of BURST_PROJECTION is used as the child index, giving paths of
                // the form <parent>/burst/<index>.
                int itemIndex = cursor.getInt(0);
                Path itemPath = Path.fromString(mParentPath.toString() + "/burst")
                        .getChild(itemIndex);
                // The true flag makes any newly created object a BurstUnitImage, so each new frame
                // reports no frames of its own.
                MediaItem item = loadOrUpdateItem(itemPath, cursor, CURSOR_INDEX_MAP,
                        dm, mApplication, mBurstId, mBurstCount, true);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Callers outside this class use this overload, so new objects become full BurstImage groups.
     */
    static MediaItem loadOrUpdateItem(Path path, Cursor cursor,
            HashMap<String, Integer> cursorIndexCache, DataManager dataManager,
            GalleryApp application, String burstId, int burstCount) {
        return loadOrUpdateItem(path, cursor, cursorIndexCache, dataManager, application, burstId,
                burstCount, false);
    }

    static MediaItem loadOrUpdateItem(Path path, Cursor cursor,
            HashMap<String, Integer> cursorIndexCache, DataManager dataManager, GalleryApp app,
            String burstId, int burstCount, boolean isFromLGESpecific) {
        // A null cursor returns null before the cache is looked up.
        if (cursor == null) {
            return null;
        }

        // Locking on Path.class makes the peek-then-create sequence atomic among callers that take
        // the same lock, so the same path does not get two objects.
        synchronized (Path.class) {
            LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
            if (item == null) {
                item = createBurstImage(path, app, cursor, cursorIndexCache, burstId, burstCount,
                        isFromLGESpecific);
            } else {
                // A cached non-burst object, such as a plain LocalImage, is dropped and rebuilt
                // once its row belongs to a group of more than one frame. With a burstCount of 1
                // it is only refreshed in place.
                if (!(item instanceof BurstImage) && burstCount > 1) {
                    path.forceRemoveObject();
                    item = createBurstImage(path, app, cursor, cursorIndexCache, burstId,
                            burstCount, isFromLGESpecific);
                } else {
                    item.updateContent(cursor, cursorIndexCache);
                    // Only burst objects carry a count, and for BurstUnitImage setBurstCount does
                    // nothing.
                    if (item instanceof BurstImage) {
                        ((BurstImage) item).setBurstCount(burstCount);
                    }
                }
            }
            return item;
        }
    }

    private static LocalMediaItem createBurstImage(Path path, GalleryApp app, Cursor cursor,
            HashMap<String, Integer> cursorIndexCache, String burstId, int burstCount,
            boolean isFromLGESpecific) {
        return isFromLGESpecific ? new BurstUnitImage(path, app, cursor, cursorIndexCache, burstId)
                : new BurstImage(path, app, cursor, cursorIndexCache, burstId, burstCount);
    }

    /**
     * Bumps mDataVersion only when the count really changes, for example from 4 to 3, so caches
     * keyed on the version are invalidated only for real changes.
     */
    void setBurstCount(int count) {
        if (count != mBurstCount) {
            mDataVersion = nextVersionNumber();
        }
        mBurstCount = count;
    }

    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException  {
        GalleryUtils.assertNotInRenderThread();

        Uri baseUri = mBaseUri;
        try {

            // Deletes every row that matches the bucket and the burst id, so the whole group goes
            // in one provider call.
            mApplication.getContentResolver().delete(baseUri, WHERE_CLAUSE,
                    new String[] {
                            String.valueOf(bucketId), mBurstId
                    });
        } catch (Exception e) {
            Log.w(TAG, "Delete error in BurstImage");
            // Any failure becomes one of two checked exceptions: NotEnoughSpaceException when
            // storage reports full, otherwise FileNotFoundException.
            if (StorageStateManager.isMemoryFull(mApplication.getAndroidContext())) {
                throw new NotEnoughSpaceException("");
            } else {
                throw new FileNotFoundException();
            }
        }
    }

    @Override
    public void bulkDelete(BulkDeleteListener listener) throws NotEnoughSpaceException,
        FileNotFoundException {
        // The listener is not called, so a bulk delete is the same group-wide delete.
        delete();
    }

    @Override
    public ArrayList<String> getEntryFilePaths() {

        // Loads all frames from index 0 up to the current count, and the loop below skips null
        // entries.
        ArrayList<MediaItem> mediaItems = getSubMediaItem(0, getSubMediaItemCount());

        ArrayList<String> filePaths = new ArrayList<String>();

        for (MediaItem mediaItem : mediaItems) {
            if (mediaItem != null)
                filePaths.add(mediaItem.getFilePath());
        }

        return filePaths;
    }

    /**
     * Calls LocalImage's rotate directly, going around the group-wide override so that a frame
     * rotates only itself.
     */
    protected void rotateImpl(int degrees) {
        super.rotate(degrees);
    }

    @Override
    public void rotate(int degrees) {
        GalleryUtils.assertNotInRenderThread();
        // Each frame that is a BurstImage, including BurstUnitImage, takes the rotateImpl path.
        // The rotate it inherits would only walk its own frame list, which is empty for a
        // BurstUnitImage.
        ArrayList<MediaItem> mediaItems = getSubMediaItem(0, getSubMediaItemCount());

        for (MediaItem item : mediaItems) {
            if (item instanceof BurstImage) {
                ((BurstImage) item).rotateImpl(degrees);
            } else {
                item.rotate(degrees);
            }
        }
    }

    protected void updateFavoriteImpl(boolean favorite) {
        super.updateFavorite(favorite);
    }

    @Override
    public void updateFavorite(boolean favorite) {
        GalleryUtils.assertNotInRenderThread();
        ArrayList<MediaItem> mediaItems = getSubMediaItem(0, getSubMediaItemCount());

        for (MediaItem item : mediaItems) {
            if (item instanceof BurstImage) {
                ((BurstImage) item).updateFavoriteImpl(favorite);
            } else {
                item.updateFavorite(favorite);
            }
        }

        // After every frame has changed, update() refreshes this group object itself.
        update();
    }

    @Override
    public int getSupportedOperations() {
        // A value of -1 marks the cached flag set as not yet computed. Once it is set, it is
        // returned without checking the mime type or location again.
        if (mCachedOperation != -1) {
            return mCachedOperation;

        }

        // Base set of operations supported by every burst image
        int operation = 78853;
        // Optional flags depend on the mime type and the location. Both location-edit flags are
        // gated on the EDIT_LOCATION feature, and the second applies only when no valid location
        // is stored and the mime type allows location editing.
        if (BitmapUtils.isSupportedByRegionDecoder(mimeType)) {
            operation |= 0x40;
        }

        if (BitmapUtils.isRotationSupported(mimeType)) {
            operation |= 2;
        }

        if (MapUtils.isValidLocation(latitude, longitude)) {
            operation |= 0x10;
            operation |= LGConfig.Feature.EDIT_LOCATION ? 16777216 : 0;
        } else if (MapUtils.isEditLocationSupported(mimeType)) {
            operation |= LGConfig.Feature.EDIT_LOCATION ? 8388608 : 0;
        }

        // The cloud operations and three fixed flags are added to every result.
        operation |= CloudApi.supportedLocalOperations;
        operation |= 0x20000000;
        operation |= 0x8000000;
        operation |= 0x800;

        mCachedOperation = operation;
        return operation;
    }

    @Override
    public int getLGESupportedOperations() {
        // Adds two flags to whatever the parent reports, and unlike getSupportedOperations the
        // result is not cached.
        int supported = super.getLGESupportedOperations()
                | 0x80
                | 0x100;
        return supported;
    }

    protected void setLocationImpl(double latitude, double longitude) {
        super.setLocation(latitude, longitude);
    }

    @Override
    public void setLocation(double latitude, double longitude) {
        GalleryUtils.assertNotInRenderThread();
        // The frames are loaded before this item's location is written. Then the group and each
        // frame get the same coordinates through the *Impl path.
        ArrayList<MediaItem> mediaItems = getSubMediaItem(0, getSubMediaItemCount());

        setLocationImpl(latitude, longitude);

        for (MediaItem item : mediaItems) {
            if (item instanceof BurstImage) {
                ((BurstImage) item).setLocationImpl(latitude, longitude);
            } else {
                item.setLocation(latitude, longitude);
            }
        }
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        int subCount = getSubMediaItemCount();
        if (subCount > 1) {
            // Only groups with more than one frame get the count detail, and the detail key
            // depends on whether the name contains "Burst".
            details.addDetail(getName().contains(BURST_SHOT) ? 11 : 12, subCount);
        }
        return details;
    }

    @Override
    public void updateContent(Cursor cursor, HashMap<String, Integer> cursorInfo) {
        // A null cursor leaves the item unchanged.
        if (cursor == null)
            return;

        // The old count is captured before super.updateContent and then compared with
        // getSubMediaItemCount, which re-queries if the notifier is dirty. A difference bumps
        // mDataVersion.
        int subCount = mBurstCount;

        super.updateContent(cursor, cursorInfo);

        if (subCount != getSubMediaItemCount()) {
            mDataVersion = nextVersionNumber();
        }
    }

}
