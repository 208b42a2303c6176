package com.lge.gallery.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.ThreadPool;

/**
 * Cache request of a local image file: micro thumbnails (type 2) come from the EXIF thumbnail or
 * a decode sized for a square crop, type 4 from a cropped decode, the other types from a decode
 * of the whole file.
 */
public class LocalImageRequest extends ImageCacheRequest {
    /**
     * Side of the square slot of a micro thumbnail.
     */
    private static final int MICRO_THUMBNAIL_SIZE = 200;

    protected final String mLocalImagePath;
    protected final String mMimeType;

    /**
     * Told when decoding a micro thumbnail needs a larger target size than the slot.
     */
    public interface TargetSizeChangeListener {
        void onChange(int oldSize, int newSize);
    }

    public LocalImageRequest(GalleryApp application, Path path, int type, String localFilePath,
            String mimeType) {
        super(application, path, Integer.parseInt(path.getSuffix()),
                MediaItem.getTargetSize(type), type);
        mLocalImagePath = localFilePath;
        mMimeType = mimeType;
    }

    @Override
    public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        if (type == 2) {
            bitmap = decodeMicroThumbnail(jc, mLocalImagePath, mMimeType, options, null);
        } else if (type == 4) {
            bitmap = decodeSpecificThumbnail(jc, options);
        }
        // Formats the region decoder cannot crop, and images without a usable small source, are
        // decoded whole.
        if (bitmap == null && !jc.isCancelled()) {
            bitmap = DecodeUtils.requestDecode(jc, mLocalImagePath, options, mTargetSize);
        }
        return bitmap;
    }

    /**
     * The type 4 thumbnail: a square cropped from the middle of the image. Subclasses crop around
     * another point of interest.
     */
    protected Bitmap decodeSpecificThumbnail(ThreadPool.JobContext jc,
            BitmapFactory.Options options) {
        return DecodeUtils.requestCenterCroppedDecode(jc, mLocalImagePath, mMimeType, mTargetSize);
    }

    /**
     * Decodes a bitmap to crop a micro thumbnail from: the EXIF thumbnail of a JPEG when it covers
     * the slot, else the file decoded so that its shorter side covers the slot. When that needs a
     * larger target than the slot (any non-square image), the listener is told the new size.
     * Null if the file cannot be read or the job is cancelled.
     */
    public static Bitmap decodeMicroThumbnail(ThreadPool.JobContext jc, String filePath,
            String mimeType, BitmapFactory.Options options, TargetSizeChangeListener listener) {
        if ("image/jpeg".equalsIgnoreCase(mimeType)) {
            byte[] thumbData = DecodeUtils.getExifThumbnailData(filePath);
            if (thumbData != null) {
                Bitmap bitmap = DecodeUtils.requestDecodeIfBigEnough(jc, thumbData, options,
                        MICRO_THUMBNAIL_SIZE);
                if (bitmap != null || jc.isCancelled()) {
                    return bitmap;
                }
            }
        }

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;
        if (jc.isCancelled() || width <= 0 || height <= 0) {
            return null;
        }

        // e.g. 4000x3000 needs 267 so that the 200 px crop is not upscaled.
        int targetSize = (int) Math.ceil(
                (double) MICRO_THUMBNAIL_SIZE * Math.max(width, height) / Math.min(width, height));
        if (targetSize != MICRO_THUMBNAIL_SIZE && listener != null) {
            listener.onChange(MICRO_THUMBNAIL_SIZE, targetSize);
        }
        return DecodeUtils.requestDecode(jc, filePath, options, targetSize);
    }
}
