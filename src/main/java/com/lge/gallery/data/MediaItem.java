package com.lge.gallery.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.ThreadPool;

import java.util.ArrayList;

/**
 * One photo or video. Bitmaps are requested by type: 1 a thumbnail (640 px), 2 a micro thumbnail
 * (200 px square), 3 a full view, 4 a thumbnail cropped around the point of interest.
 */
public abstract class MediaItem extends MediaObject {
    private static final int THUMBNAIL_TARGET_SIZE = 640;
    private static final int MICROTHUMBNAIL_TARGET_SIZE = 200;
    private static final int FULL_IMAGE_TARGET_SIZE = 2048;

    /**
     * Whether this item is the first of its group in an indexed (date grouped) list.
     */
    private boolean mIsIndexed;

    private VRMetadataLoader mVRMetadataLoader;

    public MediaItem(Path path, long version) {
        super(path, version);
    }

    public abstract ThreadPool.Job<Bitmap> requestImage(int type);

    public abstract ThreadPool.Job<GalleryRegionDecoder> requestLargeImage();

    public abstract String getMimeType();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Longer side in pixels that the bitmap of a request type is decoded to.
     */
    public static int getTargetSize(int type) {
        switch (type) {
            case 1:
            case 4:
                return THUMBNAIL_TARGET_SIZE;
            case 2:
                return MICROTHUMBNAIL_TARGET_SIZE;
            case 3:
                return FULL_IMAGE_TARGET_SIZE;
            default:
                throw new RuntimeException("unknown image type: " + type);
        }
    }

    /**
     * Whether the uncropped thumbnail for the entering transition is cached for images or videos.
     */
    public static boolean isEnteringTransitionEffectCacheEnabled(boolean isImage) {
        return isImage ? LGConfig.Feature.ENTERING_TRANSITION_EFFECT_IMAGE_CACHE
                : LGConfig.Feature.ENTERING_TRANSITION_EFFECT_VIDEO_CACHE;
    }

    public boolean isEnteringTransitionEffectCacheEnabled() {
        return isEnteringTransitionEffectCacheEnabled(getMediaType() == MEDIA_TYPE_IMAGE);
    }

    public long getDateInMs() {
        return 0;
    }

    public String getName() {
        return null;
    }

    /**
     * Fills latLong with latitude and longitude; 0, 0 when there is no location.
     */
    public void getLatLong(double[] latLong) {
        latLong[0] = 0;
        latLong[1] = 0;
    }

    public int getRotation() {
        return 0;
    }

    public String getFilePath() {
        return "";
    }

    /**
     * The camera mode the item was taken in (100 a panorama...), 0 for a plain shot.
     */
    public int getCameraMode() {
        return 0;
    }

    /**
     * 0 for a plain file, 1 for LG DRM content, 2 for DMB content.
     */
    public int getProtectionType() {
        return 0;
    }

    /**
     * The DRM state the item is decoded in for viewing (3, 5 and 6 use up a viewable right); 0 for
     * content decoded without a DRM right.
     */
    public int getDRMDecodingState(Context context) {
        return 0;
    }

    /**
     * Marks DRM content whose rights the current view uses up.
     */
    public void setDRMForceExpired() {
    }

    public boolean isRemoteSource() {
        return false;
    }

    /**
     * Whether a raw .dng file was taken with this image.
     */
    public boolean hasDng() {
        return false;
    }

    public boolean isBurstShotImage() {
        return false;
    }

    /**
     * Number of items this item stands for (the frames of a burst shot), 0 for a single item.
     */
    public int getSubMediaItemCount() {
        return 0;
    }

    public ArrayList<MediaItem> getSubMediaItem(int start, int count) {
        return new ArrayList<MediaItem>();
    }

    public long reload() {
        return mDataVersion;
    }

    /**
     * The URI whose changes concern this item.
     */
    public Uri getNotifyUri() {
        return getBaseUri();
    }

    /**
     * Writes the values into the item's row of its provider.
     */
    public void updateContentValues(ContentValues values) {
        throw new UnsupportedOperationException();
    }

    public void setIndexedValue(boolean isIndexed) {
        mIsIndexed = isIndexed;
    }

    /**
     * Loads the 360-degree panorama metadata of the item once, and tells the listener.
     */
    public void loadVRMetadata(GalleryApp application,
            VRMetadataLoader.VRMetadataListener listener) {
        VRMetadataLoader loader;
        synchronized (this) {
            if (mVRMetadataLoader == null) {
                mVRMetadataLoader = createVRMetadataLoader();
            }
            loader = mVRMetadataLoader;
        }
        loader.load(application, listener);
    }

    /**
     * By default the metadata are read from the XMP data of the file.
     */
    protected VRMetadataLoader createVRMetadataLoader() {
        return new VRMetadataLoader(this);
    }

    /**
     * The picture shown instead of a thumbnail that cannot be decoded.
     */
    public Bitmap getBrokenImage(Activity activity) {
        int resId = (getMediaType() == MEDIA_TYPE_VIDEO)
                ? R.drawable.ic_gallery_broken_vod_empty2_thumbnail
                : R.drawable.ic_gallery_broken_empty2_thumbnail;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(activity.getResources(), resId, options);
    }
}
