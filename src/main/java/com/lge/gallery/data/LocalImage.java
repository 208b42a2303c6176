/*
 * Represents one row of the images table, or of the locked images table for source type 5. Fields
 * are read from a cursor through a column-name index map, and edits write the row through
 * updateContentValues, which targets mBaseUri by _id. Rotation and location changes go into the
 * EXIF data of JPEG files first and then into the row. Decoding runs in thread-pool jobs:
 * LocalImageRequest for sized images and a region decoder for the full image.
 * getSupportedOperations builds its bit set from the MIME type, location, source and protection on
 * first use and keeps it in mCachedOperation.
 */
package com.lge.gallery.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.contentmanager.FileOperationUtil;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.MapUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.UpdateHelper;
import com.lge.gallery.webalbum.common.CloudApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * An image of the media provider's images table. Items of the "locklocal" source live in the
 * table of locked images.
 */
public class LocalImage extends LocalMediaItem {
    private static final String TAG = "LocalImage";

    public static final Path ITEM_PATH = Path.fromString("/local/image/item");

    /**
     * Column 19 counts the frames of a burst shot in a query grouped by burst_id; queries without
     * that grouping leave it out.
     */
    public static final String[] PROJECTION = {
            "_id",                                  // 0
            "title",                                // 1
            "mime_type",                            // 2
            "latitude",                             // 3
            "longitude",                            // 4
            "datetaken",                            // 5
            "date_added",                           // 6
            "date_modified",                        // 7
            "_data",                                // 8
            "orientation",                          // 9
            "bucket_id",                            // 10
            "_size",                                // 11
            "width",                                // 12
            "height",                               // 13
            LocalMediaProjection.KEY_PROTECTION,    // 14
            LocalMediaProjection.KEY_BURST_ID,      // 15
            LocalMediaProjection.KEY_CAMERA_MODE,   // 16
            LocalMediaProjection.KEY_FAVORITE,      // 17
            "bucket_display_name",                  // 18
            LocalMediaProjection.KEY_BURST_COUNT    // 19
    };

    /**
     * Built once from PROJECTION; loadFromCursor and updateFromCursor fall back to it when they
     * are given a null map.
     */
    public static final HashMap<String, Integer> CURSOR_INDEX_MAP =
            LocalMediaProjection.createIndexMap(PROJECTION);

    protected final GalleryApp mApplication;

    /**
     * An image whose fields the caller loads.
     */
    protected LocalImage(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application.getAndroidContext());
        mApplication = application;
        // Chosen from the path's source, so the reads and writes of a locked item go to the locked
        // table.
        mBaseUri = getBaseUri(path, true);
    }

    public LocalImage(Path path, GalleryApp application, Cursor cursor,
            HashMap<String, Integer> indexMap) {
        this(path, application);
        // Fields are read after this() has set mBaseUri.
        loadFromCursor(cursor, indexMap);
    }

    /**
     * The table an item of the path lives in: the locked table for the "locklocal" source.
     */
    static Uri getBaseUri(Path path, boolean isImage) {
        // Source type 5 reads the locked image or video table; every other prefix uses the
        // external images or videos table.
        if (GalleryUtils.getLocalSourceTypeFromPrefix(path.getPrefix()) == 5) {
            return isImage ? GalleryUtils.LOCKLOCAL_IMAGES_URI : GalleryUtils.LOCKLOCAL_VIDEO_URI;
        }
        return isImage ? Images.Media.EXTERNAL_CONTENT_URI
                : android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    protected void loadFromCursor(Cursor cursor, HashMap<String, Integer> indexMap) {
        readFields(new UpdateHelper(), cursor,
                (indexMap != null) ? indexMap : CURSOR_INDEX_MAP);
    }

    @Override
    protected void readFields(UpdateHelper uh, Cursor cursor, HashMap<String, Integer> map) {
        super.readFields(uh, cursor, map);
        // Rotation is read from the orientation column, by name through the map.
        rotation = uh.update(rotation, cursor.getInt(map.get("orientation")));
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        return updateFromCursor(cursor, CURSOR_INDEX_MAP);
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor, HashMap<String, Integer> indexMap) {
        return refreshFields(cursor, (indexMap != null) ? indexMap : CURSOR_INDEX_MAP);
    }

    /**
     * Reads the row again; null when it is gone.
     */
    @Override
    public MediaObject update() {
        return requery(mApplication.getContentResolver(), BurstImage.BURST_PROJECTION,
                CURSOR_INDEX_MAP);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // The job takes the file path and MIME type as they are at this call; a later refresh does
        // not change a job already made.
        return new LocalImageRequest(mApplication, mPath, type, filePath, mimeType);
    }

    /**
     * Null for DRM content whose rights the current view used up.
     */
    @Override
    public ThreadPool.Job<GalleryRegionDecoder> requestLargeImage() {
        // This check blocks only full-resolution decoding; requestImage does not test it.
        if (mIsDrmForceExpired) {
            return null;
        }
        return new ThreadPool.Job<GalleryRegionDecoder>() {
            @Override
            public GalleryRegionDecoder run(ThreadPool.JobContext jc) {
                // The decoder is made only when the job runs on the thread pool.
                return DecodeUtils.requestCreateBitmapRegionDecoder(jc, filePath, false,
                        mimeType);
            }
        };
    }

    @Override
    public int getSupportedOperations() {
        // -1 marks the operations as not yet worked out; otherwise the value from the first call
        // is returned.
        if (mCachedOperation != -1) {
            return mCachedOperation;
        }

        int operation = SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_CROP | SUPPORT_SETAS
                | SUPPORT_EDIT | SUPPORT_INFO | SUPPORT_SLIDESHOW | SUPPORT_COPY | SUPPORT_MOVE
                | SUPPORT_RENAME | SUPPORT_PRINT | SUPPORT_FAVORITE | SUPPORT_CREATE_COLLAGE
                | SUPPORT_PUBLICCLOUD_UPLOAD;
        // Full-image viewing is offered for the MIME types the region decoder handles, which is
        // the decoder requestLargeImage builds.
        if (BitmapUtils.isSupportedByRegionDecoder(mimeType)) {
            operation |= SUPPORT_FULL_IMAGE;
        }
        if (BitmapUtils.isRotationSupported(mimeType)) {
            operation |= SUPPORT_ROTATE;
        }
        // With a valid location the image can be shown on a map and, with the feature on, its
        // location edited; without one, adding a location is offered only for types that MapUtils
        // accepts.
        if (MapUtils.isValidLocation(latitude, longitude)) {
            operation |= SUPPORT_SHOW_ON_MAP;
            operation |= LGConfig.Feature.EDIT_LOCATION ? SUPPORT_EDIT_LOCATION : 0;
        } else if (MapUtils.isEditLocationSupported(mimeType)) {
            operation |= LGConfig.Feature.EDIT_LOCATION ? SUPPORT_ADD_LOCATION : 0;
        }
        if (LGConfig.Feature.FILE_LOCK) {
            // Items of source type 5 can be unlocked, and all others locked.
            operation |= (getSourceType() == 5) ? SUPPORT_UNLOCK : SUPPORT_LOCK;
        }
        // Protected content is not edited into unprotected copies.
        if (mProtectionType != 0) {
            operation &= ~(SUPPORT_EDIT | SUPPORT_CROP | SUPPORT_ROTATE | SUPPORT_PRINT
                    | SUPPORT_CREATE_COLLAGE);
        }
        // Cloud operations are added after the protection mask, so protection does not remove
        // them.
        operation |= CloudApi.supportedLocalOperations;

        mCachedOperation = operation;
        return operation;
    }

    @Override
    public int getSourceType() {
        return GalleryUtils.getLocalSourceTypeFromPrefix(mPath.getPrefix());
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public Uri getContentUri() {
        // The item's URI is its id appended to mBaseUri, under the locked table for locked items.
        return mBaseUri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public boolean hasDng() {
        // True only when a DNG path can be derived from the file path and that file exists.
        String dngPath = FileOperationUtil.getDngPath(filePath);
        return dngPath != null && new File(dngPath).exists();
    }

    @Override
    public boolean isBurstShotImage() {
        // A burst needs more than one frame; a single frame counts as a plain image.
        return getSubMediaItemCount() > 1;
    }

    /**
     * Deletes the row, and with it the file.
     */
    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException {
        GalleryUtils.assertNotInRenderThread();
        deleteRows(mContext, mBaseUri, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Turns the image by degrees: the orientation is written into the EXIF data of a JPEG file
     * and into the row.
     */
    @Override
    public void rotate(int degrees) {
        GalleryUtils.assertNotInRenderThread();
        ContentValues values = new ContentValues();
        // Java's % keeps the sign, hence the fix-up: 270 + 180 gives 450 % 360 = 90, and 0 - 90
        // gives -90, which is raised to 270.
        int newRotation = (rotation + degrees) % 360;
        if (newRotation < 0) {
            newRotation += 360;
        }

        // Only JPEG files get the EXIF tag; other types change only in the row.
        if ("image/jpeg".equalsIgnoreCase(mimeType)) {
            try {
                ExifInterface exif = new ExifInterface(filePath);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(getExifOrientation(newRotation)));
                exif.saveAttributes();
                // Saving the EXIF data rewrites the file, so its new size goes into the row too.
                fileSize = new File(filePath).length();
                values.put("_size", fileSize);
            } catch (IOException e) {
                // A failed EXIF write still lets the row's orientation be updated.
                Log.w(TAG, "cannot set exif data: " + filePath);
            }
        }

        values.put("orientation", newRotation);
        // The orientation and, for JPEG files, the size go out in one update.
        updateContentValues(values);
    }

    private static int getExifOrientation(int orientation) {
        switch (orientation) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            // Angles other than 90, 180 and 270, 0 among them, map to the normal orientation.
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    @Override
    public void updateFavorite(boolean favorite) {
        GalleryUtils.assertNotInRenderThread();
        ContentValues values = new ContentValues();
        values.put(LocalMediaProjection.KEY_FAVORITE, favorite ? 1 : 0);
        // Writes 1 or 0 into the favorite column that LocalFavoriteAlbum selects on.
        updateContentValues(values);
    }

    /**
     * Sets the location in the EXIF data of a JPEG file and in the row; NaN values remove it.
     */
    @Override
    public void setLocation(double latitude, double longitude) {
        GalleryUtils.assertNotInRenderThread();
        // Either value being NaN removes both, in the file and in the row.
        boolean remove = Double.isNaN(latitude) || Double.isNaN(longitude);
        if ("image/jpeg".equalsIgnoreCase(mimeType)) {
            try {
                ExifInterface exif = new ExifInterface(filePath);
                if (remove) {
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, null);
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, null);
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, null);
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, null);
                } else {
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDegrees(latitude));
                    // toExifDegrees drops the sign, so the hemisphere goes into the reference tag.
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                            latitude >= 0 ? "N" : "S");
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDegrees(longitude));
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                            longitude >= 0 ? "E" : "W");
                }
                exif.saveAttributes();
            } catch (IOException e) {
                Log.w(TAG, "cannot set exif location: " + filePath);
            }
        }

        // The row is written even for non-JPEG files and when the EXIF write fails.
        ContentValues values = new ContentValues();
        if (remove) {
            values.putNull("latitude");
            values.putNull("longitude");
        } else {
            values.put("latitude", latitude);
            values.put("longitude", longitude);
        }
        updateContentValues(values);
    }

    /**
     * An angle as EXIF writes it: degrees, minutes and seconds as rationals, "37/1,30/1,0/1000"
     * for 37.5.
     */
    private static String toExifDegrees(double value) {
        // Example: -122.4194 becomes 122.4194, which gives 122 degrees; 0.4194 * 60 = 25.164 gives
        // 25 minutes; 0.164 * 60 = 9.84 seconds; the result is written "122/1,25/1,9840/1000".
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        value = (value - minutes) * 60;
        // Seconds keep three decimals as thousandths, while degrees and minutes are truncated, not
        // rounded.
        return degrees + "/1," + minutes + "/1," + Math.round(value * 1000) + "/1000";
    }

    @Override
    protected VRMetadataLoader createVRMetadataLoader() {
        return new LocalVrMetadataLoader(this);
    }

    @Override
    public void updateContentValues(ContentValues values) {
        // Only the row with this id is updated, in the table that mBaseUri names.
        mApplication.getContentResolver().update(mBaseUri, values, "_id=?",
                new String[] {String.valueOf(id)});
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        // The orientation detail is the current rotation, formatted by MediaDetails.
        details.addDetail(14, MediaDetails.getOrientation(rotation));
        return details;
    }
}
