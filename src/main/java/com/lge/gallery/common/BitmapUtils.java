package com.lge.gallery.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Static helpers to size, crop, rotate and compress bitmaps. A "recycle" argument tells whether
 * the source bitmap is recycled when a new bitmap is returned.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int DEFAULT_JPEG_QUALITY = 90;
    private static final int UNCONSTRAINED = -1;

    /**
     * A video thumbnail, null when none could be made.
     */
    public static class VideoThumbnailData {
        public Bitmap bitmap;
    }

    /**
     * The sample size that keeps the decoded image at least minSideLength on its shorter side
     * (UNCONSTRAINED = -1 to ignore) and at most maxNumOfPixels (-1 to ignore). Rounded to a power
     * of 2 up to 8, to a multiple of 8 above.
     */
    public static int computeSampleSize(int width, int height, int minSideLength,
            int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels);
        return initialSize <= 8 ? Utils.nextPowerOf2(initialSize) : (initialSize + 7) / 8 * 8;
    }

    private static int computeInitialSampleSize(int w, int h, int minSideLength,
            int maxNumOfPixels) {
        if (maxNumOfPixels == UNCONSTRAINED && minSideLength == UNCONSTRAINED) {
            return 1;
        }
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1
                : (int) Math.ceil(Math.sqrt((double) w * h / maxNumOfPixels));
        if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        }
        int sampleSize = Math.min(w / minSideLength, h / minSideLength);
        return Math.max(sampleSize, lowerBound);
    }

    /**
     * The largest sample size that keeps both sides at least minSideLength: a power of 2 up to 8,
     * a multiple of 8 above.
     */
    public static int computeSampleSizeLarger(int w, int h, int minSideLength) {
        int initialSize = Math.max(w / minSideLength, h / minSideLength);
        if (initialSize <= 1) {
            return 1;
        }
        return initialSize <= 8 ? Utils.prevPowerOf2(initialSize) : initialSize / 8 * 8;
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        return config == null ? Bitmap.Config.ARGB_8888 : config;
    }

    // Draws the bitmap scaled by scale and centered on a new width x height bitmap.
    private static Bitmap scaleAndCenter(Bitmap bitmap, int width, int height, float scale,
            boolean recycle) {
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.translate((width - bitmap.getWidth() * scale) / 2f,
                (height - bitmap.getHeight() * scale) / 2f);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    private static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return scaleAndCenter(bitmap, width, height, scale, recycle);
    }

    /**
     * A width x height bitmap filled by the source, scaled to cover it and cropped at the center.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        float scale = Math.max((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight());
        return scaleAndCenter(bitmap, width, height, scale, recycle);
    }

    /**
     * Scaled (up or down) so that its longer side (or, with byLongerSide false, its shorter
     * side) is sideLength.
     */
    public static Bitmap resizeBySideLength(Bitmap bitmap, int sideLength, boolean recycle,
            boolean byLongerSide) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = byLongerSide ? Math.max(w, h) : Math.min(w, h);
        return resizeBitmapByScale(bitmap, (float) sideLength / side, recycle);
    }

    /**
     * Scaled down so that neither side exceeds maxLength; a smaller bitmap is returned as is.
     */
    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        float scale = Math.min((float) maxLength / bitmap.getWidth(),
                (float) maxLength / bitmap.getHeight());
        if (scale >= 1.0f) {
            return bitmap;
        }
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    /**
     * Scaled down so that its shorter side is targetSize; a bitmap whose shorter side is not
     * larger is returned as is.
     */
    public static Bitmap resizeDownIfTooBig(Bitmap bitmap, int targetSize, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.max((float) targetSize / bitmap.getWidth(),
                (float) targetSize / bitmap.getHeight());
        if (scale >= 1.0f) {
            return bitmap;
        }
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    /**
     * A size x size square of the center of the bitmap, scaled down so that its shorter side
     * fits (never scaled up: a smaller bitmap gives a smaller square).
     */
    public static Bitmap resizeDownAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int minSide = Math.min(w, h);
        if (w == h && minSide <= size) {
            return bitmap;
        }
        size = Math.min(size, minSide);
        float scale = Math.max((float) size / w, (float) size / h);
        return scaleAndCenter(bitmap, size, size, scale, recycle);
    }

    /**
     * The largest centered square of the bitmap.
     */
    public static Bitmap cropCenter(Bitmap bitmap, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == height) {
            return bitmap;
        }
        int size = Math.min(width, height);
        return scaleAndCenter(bitmap, size, size, 1f, recycle);
    }

    /**
     * The bitmap turned clockwise by rotation degrees (a multiple of 90 gives exact sizes).
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation, boolean recycle) {
        if (rotation % 360 == 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix m = new Matrix();
        m.postRotate(rotation);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
        if (recycle && bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * The bitmap as JPEG bytes, the format of the cache entries.
     */
    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(65536);
        bitmap.compress(CompressFormat.JPEG, DEFAULT_JPEG_QUALITY, os);
        return os.toByteArray();
    }

    /**
     * Image formats the region decoders read (BMP has a decoder of its own; GIF none).
     */
    public static boolean isSupportedByRegionDecoder(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String type = mimeType.toLowerCase(Locale.US);
        return type.startsWith("image/") && !type.equals("image/gif");
    }

    /**
     * Formats whose rotation is written back to the file (as EXIF orientation).
     */
    public static boolean isRotationSupported(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.toLowerCase(Locale.US).equals("image/jpeg");
    }

    /**
     * The video's thumbnail: the media store's one for the id when it has one, else a frame
     * taken from the file.
     */
    @SuppressWarnings("deprecation")
    public static VideoThumbnailData createVideoThumbnailSelective(Context context, int id,
            String path) {
        VideoThumbnailData data = new VideoThumbnailData();
        ContentResolver resolver = context.getContentResolver();
        try {
            data.bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
        } catch (Throwable t) {
            Log.w(TAG, "no media store thumbnail for " + id, t);
        }
        if (data.bitmap == null && path != null) {
            data.bitmap = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }
        return data;
    }
}
