/*
 * Wraps one row of a content-provider event-media view as a local image that may stand for a group
 * of similar images sharing a representative id. Fields are read by fixed column position, either
 * at construction or through update() and updateFromCursor(). Rotation, location and delete use
 * loadAllMediaItemsANDPaths to fetch the whole group, apply the change to each member through the
 * superclass, and write the change to the provider's media-info URI for every path. reload() only
 * sets mNeedToReloadCount; the row is re-read on the next getSubMediaItemCount() call.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.contentmanager.BulkDeleteListener;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.UpdateHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class MemoriesImage extends LocalImage implements IMultiDeleteSupportable, IMemoriesMediaItem {

    private static final String TAG = "MemoriesImage";
    public static final Path ITEM_PATH = Path.fromString("/memories/image/item");
    /**
     * The ROI defaults to 50,50, the centre on the 0..100 scale that parseROI produces, and stays
     * there when a row has no usable ROI.
     */
    private int mROIx = 50;
    private int mROIy = 50;

    /**
     * mRealSimilarCount is the group size including this item. mSimilarCount is the same value
     * clamped by getLimitedSimilarCount, so it is 0 or at least 4.
     */
    private int mRealSimilarCount;
    private int mSimilarCount;
    private int mRepresentativeId;
    private String mActivityStr;
    private int mEventId;

    protected final Uri mBaseUri = Uri.parse("content://com.lge.cic.eden.provider/v8/EventMediaView");
    private final Uri mMediaInfoUri = Uri.parse("content://com.lge.cic.eden.provider/v8/MediaInfo");

    private boolean mNeedToReloadCount = false;

    /**
     * Looks up a single row by id. A null cursor or an empty result throws RuntimeException, and
     * the cursor is closed in either case.
     */
    public MemoriesImage(Path path, GalleryApp application, int id) {
        super(path, application);

        Cursor c = MemoriesDBUtil.getItemCursorById(application.getContentResolver(),
                MemoriesConstants.EventMediaView.PROJECTION, id);
        if (c == null) {
            throw new RuntimeException("cannot get cursor for: " + path);
        }

        try {
            if (c.moveToNext()) {
                loadFromCursor(c, CURSOR_INDEX_MAP);
                loadLocalDataFromCursor(c);
            } else {
                throw new RuntimeException("cannot find data for: " + path);
            }
        } finally {
            c.close();
        }
    }

    /**
     * The caller owns the cursor and has already moved it to the row, as in getSubMediaItem's
     * loop.
     */
    public MemoriesImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor, null);
        loadLocalDataFromCursor(cursor);
    }

    /**
     * The key map is ignored and columns are read by their position in EventMediaView.PROJECTION.
     * The id comes from the path suffix, so a non-numeric suffix throws NumberFormatException.
     */
    @Override
    protected void loadFromCursor(Cursor cursor, HashMap<String, Integer> cusorKeyMap) {
        if (cursor == null) {
            return;
        }

        id = Integer.parseInt(mPath.getSuffix());
        filePath = cursor.getString(1);
        dateTakenInMs = cursor.getLong(2);
        dateModifiedInSec = cursor.getLong(3);
        mimeType = cursor.getString(4);
        caption = cursor.getString(5);
        latitude = cursor.getDouble(6);
        longitude = cursor.getDouble(7);
        // -999 marks a missing location
        if ((Double.compare(latitude, -999.0) == 0)
                || (Double.compare(longitude, -999.0) == 0)) {
            latitude = 0;
            longitude = 0;
        }
        rotation = cursor.getInt(8);
        width = cursor.getInt(12);
        height = cursor.getInt(13);
        mIsfavorite = cursor.getInt(16);
        // Column 17 is read only when the camera-mode feature is on.
        if (LGConfig.Feature.CAMERA_MODE ) {
            mCameraMode = cursor.getInt(17);
        }
    }

    /**
     * Groups smaller than N are reported as 0. For example, 3 becomes 0 and 4 stays 4.
     */
    private int getLimitedSimilarCount(int realSimilarCount) {
        int N = 4;
        return realSimilarCount < N ? 0 : realSimilarCount;
    }

    private void loadLocalDataFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // Column 11 gives the other members, and adding 1 counts this item. A column value of 3
        // gives a real count of 4 and a similar count of 4.
        mRealSimilarCount = cursor.getInt(11) + 1;
        mSimilarCount = getLimitedSimilarCount(mRealSimilarCount);
        mRepresentativeId = cursor.getInt(10);
        String roi = cursor.getString(14);
        int[] parsed = parseROI(roi);
        if (parsed != null) {
            mROIx = parsed[0];
            mROIy = parsed[1];
        }
        mEventId = cursor.getInt(22);
        mActivityStr = cursor.getString(20);
    }

    /**
     * Parses "x,y" fractions, scales them by 100 and truncates to int, so "0.25,0.6" gives {25,
     * 60}. An input like "1.5,0.2" gives 150 and is rejected. Strings of length 0 or 1 return
     * null. A missing comma or a non-numeric part throws inside the try and is logged and returned
     * as null.
     */
    private int[] parseROI(String roi) {
        if (roi == null || roi.length() <= 1) {
            return null;
        }
        int[] point = new int[2];
        try {
            String[] values = roi.split(",");
            int x = (int) (Float.parseFloat(values[0]) * 100);
            int y = (int) (Float.parseFloat(values[1]) * 100);
            if (x < 0 || x > 100 || y < 0 || y > 100) {
                return null;
            }
            point[0] = x;
            point[1] = y;
            return point;
        } catch (Exception e) {
            Log.i(TAG, "ROI parsing fail! (" + roi + ")");
            return null;
        }
    }

    /**
     * Reads the same columns as loadFromCursor and loadLocalDataFromCursor, but each value passes
     * through UpdateHelper, so the result reports whether anything changed.
     */
    @Override
    protected boolean updateFromCursor(Cursor cursor, HashMap<String, Integer> cursorKeyMap) {
        if(cursor == null) {
            return false;
        }

        UpdateHelper uh = new UpdateHelper();

        id = Integer.parseInt(mPath.getSuffix());
        filePath = uh.update(filePath, cursor.getString(1));
        dateTakenInMs = uh.update(dateTakenInMs, cursor.getLong(2));
        dateModifiedInSec = uh.update(dateModifiedInSec, cursor.getLong(3));
        mimeType = uh.update(mimeType, cursor.getString(4));
        caption = uh.update(caption, cursor.getString(5));
        double tmpLat = cursor.getDouble(6);
        double tmpLong = cursor.getDouble(7);
        // The -999 location is normalised before it is compared, so a row without a location
        // matches a stored 0 and does not count as a change.
        if ((Double.compare(tmpLat, -999.0) == 0)
                || (Double.compare(tmpLong, -999.0) == 0)) {
            tmpLat = 0;
            tmpLong = 0;
        }
        latitude = uh.update(latitude, tmpLat);
        longitude = uh.update(longitude, tmpLong);
        rotation = uh.update(rotation, cursor.getInt(8));
        mIsfavorite = uh.update(mIsfavorite, cursor.getInt(16));
        if (LGConfig.Feature.CAMERA_MODE ) {
            mCameraMode = uh.update(mCameraMode, cursor.getInt(17));
        }

        mRealSimilarCount = uh.update(mRealSimilarCount, cursor.getInt(11) + 1);
        int similar = getLimitedSimilarCount(mRealSimilarCount);
        // This path can only lower mSimilarCount. Real counts going from 5 to 3 give a limited
        // value of 0, which replaces 5. A rise from 4 to 6 leaves it at 4 until
        // loadLocalDataFromCursor runs through update().
        if (similar < mSimilarCount) {
            mSimilarCount = uh.update(mSimilarCount, similar);
        }
        width = uh.update(width, cursor.getInt(12));
        height = uh.update(height, cursor.getInt(13));
        String roi = cursor.getString(14);
        int[] parsed = parseROI(roi);
        if (parsed != null) {
            mROIx = uh.update(mROIx, parsed[0]);
            mROIy = uh.update(mROIy, parsed[1]);
        }
        mRepresentativeId = uh.update(mRepresentativeId, cursor.getInt(10));
        mEventId = uh.update(mEventId, cursor.getInt(22));
        mActivityStr = uh.update(mActivityStr, cursor.getString(20));

        // getSupportedOperations depends on mSimilarCount, so the cached operation value is reset
        // after any reread.
        clearCachedOperation();

        return uh.isUpdated();
    }

    /**
     * Fills both lists in parallel and expects them empty. With a real count of 0,
     * getSubMediaItem(0, 0) returns just this item without a query.
     */
    private void loadAllMediaItemsANDPaths(ArrayList<MediaItem> subItems, ArrayList<Path> paths) {
        if (subItems == null || paths == null) {
            return;
        }

        int count = mRealSimilarCount;
        if (count == 1) {
            paths.add(this.mPath);
            subItems.add(this); // add myself only
        } else {
            subItems.addAll(getSubMediaItem(0, count));
            for (MediaItem item : subItems) {
                paths.add(item.getPath());
            }
        }
    }

    /**
     * Calls super.rotate directly so the group propagation in this class's rotate() does not
     * recurse.
     */
    protected void rotateImpl(int degrees) {
        GalleryUtils.assertNotInRenderThread();

        super.rotate(degrees);
    }

    private void setLocationImpl(double latitude, double longitude) {
        super.setLocation(latitude, longitude);
    }

    /**
     * Each group member's location is changed in memory first, then one provider update covers all
     * collected paths.
     */
    @Override
    public void setLocation(double latitude, double longitude) {
        ArrayList<Path> paths = new ArrayList<Path>();
        ArrayList<MediaItem> allItems = new ArrayList<MediaItem>();
        loadAllMediaItemsANDPaths(allItems, paths);

        // Apply to other similar items
        for (MediaItem item : allItems) {
            if (item instanceof MemoriesImage) {
                ((MemoriesImage) item).setLocationImpl(latitude, longitude);
            }
        }

        // Update to meta DB
        MemoriesOperations.updateLatLong(mContext.getContentResolver(), mMediaInfoUri, paths, latitude, longitude);
    }

    @Override
    public void rotate(int degrees) {
        ArrayList<Path> paths = new ArrayList<Path>();
        ArrayList<MediaItem> allItems = new ArrayList<MediaItem>();
        loadAllMediaItemsANDPaths(allItems, paths);

        // Apply to other similar items
        for (MediaItem item : allItems) {
            if (item instanceof MemoriesImage) {
                ((MemoriesImage) item).rotateImpl(degrees);
            }
        }

        // Update to meta DB
        MemoriesOperations.updateRotation(mApplication.getContentResolver(), mMediaInfoUri, paths, degrees, rotation);
    }

    /**
     * Unlike rotate and location, favorite changes apply only to this item's id. update() then
     * rereads the row.
     */
    @Override
    public void updateFavorite(boolean isFavorite) {
        GalleryUtils.assertNotInRenderThread();

        super.updateFavorite(isFavorite);

        // Update to meta DB
        MemoriesOperations.updateFavorite(mApplication.getContentResolver(), mMediaInfoUri, id, isFavorite);
        update();
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // A cache key is computed for every type except 4. When the type is 4 or the key is null,
        // the request carries no key.
        if (type != 4) {
            byte[] cachekey = MemoriesUtils.getCacheKey(mPath, type, getFilePath(), getDateModifiedInSec());
            if (cachekey != null) {
                return new MemoriesImageRequest(mApplication, mPath, type, filePath, mimeType, mROIx, mROIy, cachekey);
            }
        }
        return new MemoriesImageRequest(mApplication, mPath, type, filePath, mimeType, mROIx, mROIy, null);
    }

    @Override
    public String getActivityStr() {
        return mActivityStr;
    }

    @Override
    public long reload() {
        mNeedToReloadCount = true; // real reload is performed when the value is inquired
        mDataVersion = nextVersionNumber();
        return mDataVersion;
    }

    /**
     * When a reload is pending, update() rereads the row. If it returns null, both counts become 0
     * and the flag stays set, so the next call queries again.
     */
    @Override
    public int getSubMediaItemCount() {
        if (mNeedToReloadCount) {
            MediaObject obj = update();
            if (obj == null) {
                mSimilarCount = 0;
                mRealSimilarCount = 0;
                return 0;
            }
            mNeedToReloadCount = false;
        }
        return mSimilarCount;
    }

    @Override
    public ArrayList<MediaItem> getSubMediaItem(int offset, int count) {
        // A real count of 0 only arises from the failed reload above, and it yields this item
        // alone with no query.
        if (mRealSimilarCount == 0) {
            ArrayList<MediaItem> ret = new ArrayList<MediaItem>();
            ret.add(this);
            return ret;
        }

        GalleryUtils.assertNotInRenderThread();

        DataManager dataManager = mApplication.getDataManager();

        Uri.Builder builder = mBaseUri.buildUpon();
        // The range is passed as a "limit" query parameter, for example "0,5" for offset 0 and
        // count 5. The rows are ordered by title, then by date taken.
        Uri uri = builder.appendQueryParameter("limit", String.valueOf(offset) + "," + String.valueOf(count)).build();
        ArrayList<MediaItem> subItems = new ArrayList<MediaItem>();
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(
                    uri,
                    MemoriesConstants.EventMediaView.PROJECTION,
                    "REPRESENTATIVE_ID = " + String.valueOf(mRepresentativeId),
                    null,
                    "TITLE ASC, DATE_TAKEN ASC");
            while (cursor.moveToNext()) {
                LocalMediaItem item;
                int id = cursor.getInt(0);
                Path childPath = mPath.getParent().getChild(id);
                // Peek-or-create runs under the Path class lock. An object already cached for the
                // child path is refreshed from the row rather than duplicated.
                synchronized (Path.class) {
                    item = (LocalMediaItem) dataManager.peekMediaObject(childPath);
                    if (item == null) {
                        item = new MemoriesImage(childPath, mApplication, cursor);
                    } else {
                        item.updateContent(cursor, null);
                    }
                }
                subItems.add(item);
            }

        } catch (Exception e) {
            Log.i(TAG, "query fail in getSubMediaItem(), uri - " + mBaseUri.toString());
            return subItems;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subItems;
    }

    /**
     * Adds and clears fixed operation flags. When mSimilarCount is above 1, meaning a group of at
     * least 4, more flags are cleared.
     */
    @Override
    public int getSupportedOperations() {
        int operation = super.getSupportedOperations();

        operation |= 0x4000000;
        operation = operation & ~0x2001;
        if (mSimilarCount > 1) {
            operation = operation & ~0x21c228;
        }

        return operation;
    }

    private void clearCachedOperation() {
        mCachedOperation = -1;
    }

    /**
     * Returns null when the cursor is null or has no row. An exception while loading is logged,
     * and the method still clears the cached operation value and returns this.
     */
    @Override
    public MediaObject update() {
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = mApplication.getContentResolver().query(mBaseUri, MemoriesConstants.EventMediaView.PROJECTION, MemoriesConstants.EventMediaView.TableInfo.MEDIA_ID.toString() + "=?", new String[] { String.valueOf(id) }, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                loadFromCursor(cursor, null);
                loadLocalDataFromCursor(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.i(TAG, "fail in update(), uri-" + mBaseUri.toString() + ", " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        clearCachedOperation();

        return this;
    }

    private void deleteImpl() throws NotEnoughSpaceException, FileNotFoundException {
        super.delete();
    }

    /**
     * The provider removes the group's paths from mEventId first, then each member deletes itself
     * through super.delete. An exception from one member stops the remaining ones.
     */
    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException {
        ArrayList<Path> deleteInfos = new ArrayList<Path>();
        ArrayList<MediaItem> allItems = new ArrayList<MediaItem>();
        loadAllMediaItemsANDPaths(allItems, deleteInfos);

        MemoriesOperations.delete(mContext, mEventId, deleteInfos);
        for (MediaItem item : allItems) {
            if (item instanceof MemoriesImage) {
                ((MemoriesImage)item).deleteImpl();
            }
        }
    }

    @Override
    public void bulkDelete(BulkDeleteListener listener) throws FileNotFoundException,
            NotEnoughSpaceException {
        // The listener is not used, and the whole group is deleted as in delete().
        delete();
    }

    @Override
    public void doMultiDeletePostProcess(ArrayList<Path> paths) {
    }

    @Override
    public Uri getNotifyUri() {
        return mBaseUri;
    }

    @Override
    public ArrayList<Path> getSubItemPaths() {
        // Holds only other members. This item is skipped by comparing ids, and the list stays
        // empty when the real count is 1 or less.
        int count = mRealSimilarCount;
        ArrayList<Path> paths = new ArrayList<Path>();

        if (count > 1) { // if count is '1', the subItem is not existed for this item
            ArrayList<MediaItem> items = getSubMediaItem(0, count);
            for (MediaItem item : items) {
                if (item instanceof MemoriesImage && (this.id != ((MemoriesImage) item).id)) {
                    paths.add(item.mPath);
                }
            }
        }

        return paths;
    }

    @Override
    public void remove() {
        // Removes the group from the event in the provider only. Unlike delete(), it makes no
        // super.delete call on the members.
        ArrayList<Path> deleteInfos = new ArrayList<Path>();
        ArrayList<MediaItem> allItems = new ArrayList<MediaItem>();
        loadAllMediaItemsANDPaths(allItems, deleteInfos);
        MemoriesOperations.delete(mContext, mEventId, deleteInfos);
    }

    /**
     * Carries the ROI so thumbnails are decoded at size 640, cropped around the ROI point instead
     * of the default thumbnail path.
     */
    private static class MemoriesImageRequest extends LocalImageRequest {
        private int mROIx;
        private int mROIy;

        public MemoriesImageRequest(GalleryApp application, Path path, int type,
                String localFilePath, String mimeType, int roix, int roiy, byte[] cachekey) {
            super(application, path, type, localFilePath, mimeType);

            mROIx = roix;
            mROIy = roiy;
            mCachekey = cachekey;
        }

        @Override
        protected Bitmap decodeSpecificThumbnail(ThreadPool.JobContext jc, BitmapFactory.Options options) {
            return DecodeUtils.requestSpecificCroppedDecode(jc, mLocalImagePath, mMimeType,
                    640, mROIx, mROIy);
        }
    }

    @Override
    public boolean hasDng() {
        // Groups with a real count of 4 or more always report no DNG. Smaller groups defer to the
        // superclass.
        return (mRealSimilarCount < 4) ? super.hasDng() : false;
    }
}
