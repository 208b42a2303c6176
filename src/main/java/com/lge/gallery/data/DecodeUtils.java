/*
 * Static helpers that turn file paths, file descriptors, byte arrays, content URIs and
 * DRM-protected files into Bitmaps or region decoders for the gallery. Most Bitmap entry points
 * follow the same path: they replace a null Options with a fresh one and register a
 * DecodeCanceller with the JobContext, so that cancelling the job aborts the BitmapFactory decode
 * in progress. Some then run a bounds-only pass to choose inSampleSize, and the result goes
 * through ensureGLCompatibleBitmap. Region-decoder methods pick a factory by MIME type and log
 * failures, returning null instead of throwing. The EXIF and cache helpers decode embedded
 * thumbnails or cached data without a cancellable job.
 */
package com.lge.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.ImageDataPool.ImageData;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.decoder.GalleryRegionDecoderFactory;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.ThreadPool.CancelListener;
import com.lge.gallery.util.ThreadPool.JobContext;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecodeUtils {
    private static final String TAG = "DecodeService";
    /**
     * Percentage of the image's long side, used by requestSpecificCroppedDecode to place the crop;
     * 50 puts the square in the middle.
     */
    public static final int CENTER_ROI_POSITION = 50;

    /**
     * Full-resolution decode: the caller's Options are used as given and no sampling is computed
     * here. A failed decode or an OutOfMemoryError yields null.
     */
    public static Bitmap decode(JobContext jc, FileDescriptor fd, Options options) {
        if (options == null)
            options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return ensureGLCompatibleBitmap(decodeFileDescriptor(fd, null, options));
    }

    /**
     * The result lives only in options (outWidth, outHeight and similar), so a null Options does
     * nothing. inJustDecodeBounds is reset afterwards so the same Options can drive a real decode
     * next.
     */
    public static void decodeBounds(JobContext jc, FileDescriptor fd, Options options) {
        if (options != null) {
            options.inJustDecodeBounds = true;
            jc.setCancelListener(new DecodeCanceller(options));
            decodeFileDescriptor(fd, null, options);
            options.inJustDecodeBounds = false;
        }
    }

    /**
     * Decodes the whole array; a null array throws NullPointerException when its length is read.
     */
    public static Bitmap decode(JobContext jc, byte[] bytes, Options options) {
        return decode(jc, bytes, 0, bytes.length, options);
    }

    public static Bitmap decode(JobContext jc, byte[] bytes, int offset, int length, Options options) {
        if (options == null)
            options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return ensureGLCompatibleBitmap(BitmapFactory.decodeByteArray(bytes, offset, length, options));
    }

    /**
     * Byte-array form of the bounds-only pass; like the descriptor form, it needs a non-null
     * Options to have any effect.
     */
    public static void decodeBounds(JobContext jc, byte[] bytes, int offset, int length, Options options) {
        if (options != null) {
            options.inJustDecodeBounds = true;
            jc.setCancelListener(new DecodeCanceller(options));
            BitmapFactory.decodeByteArray(bytes, offset, length, options);
            options.inJustDecodeBounds = false;
        }
    }

    /**
     * Path-based decode through decodeFile, so an OutOfMemoryError is logged and turned into null
     * rather than propagated.
     */
    public static Bitmap requestDecode(JobContext jc, String filePath, Options options) {

        if (options == null)
            options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return ensureGLCompatibleBitmap(decodeFile(filePath, options));
    }

    public static Bitmap requestDecode(JobContext jc, FileDescriptor fd, Options options) {
        if (options == null)
            options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return ensureGLCompatibleBitmap(decodeFileDescriptor(fd, null, options));
    }

    public static Bitmap requestDecode(JobContext jc, byte[] bytes, Options options) {
        return requestDecode(jc, bytes, 0, bytes.length, options);
    }

    public static Bitmap requestDecode(JobContext jc, byte[] bytes, int offset, int length, Options options) {
        if (options == null)
            options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return ensureGLCompatibleBitmap(BitmapFactory.decodeByteArray(bytes, offset, length, options));
    }

    /**
     * Opens the file only for this call and passes its descriptor with no Context. The stream is
     * closed in finally after the decode returns, and any exception, such as a missing file, is
     * logged and yields null.
     */
    public static Bitmap requestDecode(JobContext jc, String filePath, Options options, int targetSize) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            FileDescriptor fd = fis.getFD();
            return requestDecode(jc, fd, options, targetSize, null, filePath);
        } catch (Exception ex) {
            Log.w(TAG, ex);
            return null;
        } finally {
            Utils.closeSilently(fis);
        }
    }

    /**
     * Two-pass decode: a bounds pass reads the dimensions, inSampleSize is chosen from them and
     * targetSize, and the full pass decodes at that sample size. The result is then checked
     * against targetSize by BitmapUtils and made GL-compatible.
     */
    public static Bitmap requestDecode(
            JobContext jc, FileDescriptor fd, Options options, int targetSize, Context context, String filePath) {
        if (options == null)
            options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        // Bounds-only pass: fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        decodeFileDescriptor(fd, null, options);
        Bitmap result = null;

        // A cancel during the bounds pass may leave the out sizes unset, so the method stops
        // before computing a sample size from them.
        if (jc.isCancelled())
            return null;

        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(options.outWidth,
                options.outHeight, targetSize);
        // Must be cleared before the second pass, or that pass would again return no Bitmap.
        options.inJustDecodeBounds = false;
        result = decodeFileDescriptor(fd, null, options);
        result = BitmapUtils.resizeDownIfTooBig(result, targetSize, true);

        return ensureGLCompatibleBitmap(result);
    }

    /**
     * Returns null instead of a Bitmap when the image is too small for targetSize, so callers can
     * fall back to another source.
     */
    public static Bitmap requestDecodeIfBigEnough(
            JobContext jc, byte bytes[], Options options, int targetSize) {
        if (options == null) {
            options = new Options();
        }
        jc.setCancelListener(new DecodeCanceller(options));
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        if (jc.isCancelled())
            return null;

        // Both sides must reach targetSize: with targetSize 640, an 800x600 image returns null
        // because 600 < 640, while a 1024x768 image goes on to the sampled decode.
        if (options.outWidth < targetSize || options.outHeight < targetSize)
            return null;

        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                options.outWidth, options.outHeight, targetSize);
        options.inJustDecodeBounds = false;
        return ensureGLCompatibleBitmap(
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
    }

    /**
     * Same as the plain descriptor decode, but outPadding receives any padding the decoder
     * reports.
     */
    public static Bitmap requestDecode(JobContext jc, FileDescriptor fileDescriptor, Rect outPadding, Options options) {
        if (options == null)
            options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return ensureGLCompatibleBitmap(decodeFileDescriptor(fileDescriptor, outPadding, options));
    }

    /**
     * Only OutOfMemoryError is caught here; other decode failures already arrive as
     * BitmapFactory's null return.
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, Options opts) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "fail to decode image : " + e);
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String pathName, Options opts) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(pathName, opts);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "fail to decode image : " + e);
        }
        return bitmap;
    }

    /**
     * Accepts null and swallows any Throwable from recycle, so cleanup code never fails because of
     * it.
     */
    public static void recycleSilently(Bitmap bitmap) {
        if (bitmap == null)
            return;

        try {
            bitmap.recycle();
        } catch (Throwable t) {
            Log.w(TAG, "fail to recycle bitmap", t);
        }
    }

    /**
     * A Bitmap whose getConfig() is null has a format with no public Config. It is copied to
     * ARGB_8888 so it can be uploaded as a GL texture. The original is recycled, so callers must
     * use only the returned Bitmap; Bitmaps that have a Config are returned untouched.
     */
    public static Bitmap ensureGLCompatibleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() != null)
            return bitmap;
        Bitmap newBitmap = bitmap.copy(Config.ARGB_8888, false);
        bitmap.recycle();
        return newBitmap;
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, byte[] bytes, int offset, int length, boolean isShared) {
        return requestCreateBitmapRegionDecoder(
                jc, bytes, offset, length, isShared, null);
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, byte[] bytes, int offset, int length, boolean isShared, String mimeType) {
        // Unlike the other failures, bad bounds throw instead of returning null. For example,
        // offset 10 with length 100 on a 100-byte array gives 110 > 100 and throws; a length of 0
        // is also rejected.
        if (offset < 0 || length <= 0 || offset + length > bytes.length) {
            throw new IllegalArgumentException(String.format(
                    "offset = %s, length = %s, bytes = %s",
                    offset, length, bytes.length));
        }

        GalleryRegionDecoder decoder = null;
        try {
            // Any Throwable from the factory, including OutOfMemoryError, is logged and yields a
            // null decoder.
            decoder = GalleryRegionDecoderFactory.getFactory(mimeType).newInstance(bytes, offset, length, isShared);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
        return decoder;
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, String filePath, boolean isShared) {
        return requestCreateBitmapRegionDecoder(jc, filePath, isShared, null);
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, String filePath, boolean isShared, String mimeType) {
        GalleryRegionDecoder decoder = null;
        try {
            // The MIME type goes both to factory selection and to the decoder itself.
            decoder = GalleryRegionDecoderFactory.getFactory(mimeType).newInstance(filePath, isShared, mimeType);
        } catch (IOException e) {
            Log.w(TAG, "fail to create BitmapRegionDecoder : " +
                    (e.getMessage() != null ? e.getMessage() : "unknown"));
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
        return decoder;
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, FileDescriptor fd, boolean isShared) {
        return requestCreateBitmapRegionDecoder(jc, fd, isShared, null);
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, FileDescriptor fd, boolean isShared, String mimeType) {
        GalleryRegionDecoder decoder = null;
        try {
            // Same failure handling as the path form: IOException logged briefly, anything else
            // with its stack trace, and null returned.
            decoder = GalleryRegionDecoderFactory.getFactory(mimeType).newInstance(fd, isShared);
        } catch (IOException e) {
            Log.w(TAG, "fail to create BitmapRegionDecoder : " +
                    (e.getMessage() != null ? e.getMessage() : "unknown"));
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
        return decoder;
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, InputStream is, boolean isShared) {
        return requestCreateBitmapRegionDecoder(jc, is, isShared, null);
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, InputStream is, boolean isShared, String mimeType) {
        GalleryRegionDecoder decoder = null;
        try {
            // Any Throwable is logged with its string form only and yields null.
            decoder = GalleryRegionDecoderFactory.getFactory(mimeType).newInstance(is, isShared);
        } catch (Throwable t) {
            Log.w(TAG, "requestCreateBitmapRegionDecoder: " + t);
        }
        return decoder;
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, Uri uri, ContentResolver resolver, boolean isShared) {
        return requestCreateBitmapRegionDecoder(jc, uri, resolver, isShared, null);
    }

    public static GalleryRegionDecoder requestCreateBitmapRegionDecoder(
            JobContext jc, Uri uri, ContentResolver resolver, boolean isShared, String mimeType) {
        ParcelFileDescriptor pfd = null;
        try {
            // Opens the content URI read-only. If this or the decoder creation fails, including a
            // null descriptor causing NullPointerException, the Throwable is logged and null is
            // returned. The ParcelFileDescriptor is closed in finally once newInstance has
            // returned.
            pfd = resolver.openFileDescriptor(uri, "r");
            return GalleryRegionDecoderFactory.getFactory(mimeType).newInstance(pfd.getFileDescriptor(), isShared);
        } catch (Throwable t) {
            Log.w(TAG, t);
            return null;
        } finally {
            Utils.closeSilently(pfd);
        }
    }

    /**
     * Crops the middle of the image by using 50 percent for both axes.
     */
    public static Bitmap requestCenterCroppedDecode(
            JobContext jc, String filePath, String mimeType, int targetSize) {
        return requestSpecificCroppedDecode(
                jc, filePath, mimeType, targetSize, CENTER_ROI_POSITION, CENTER_ROI_POSITION);
    }

    /**
     * Decodes a square whose side equals the image's short edge, placed along the long side at the
     * given percentage. The decode uses a power-of-two sample size so the result's short edge is
     * at most targetSize. A null job or path, a non-positive targetSize or a MIME type that the
     * region decoder does not support returns null at once.
     */
    public static Bitmap requestSpecificCroppedDecode(
            JobContext jc, String filePath, String mimeType, int targetSize,
            int roiPositionX, int roiPositionY) {
        if (jc == null || filePath == null || targetSize <= 0
                || !BitmapUtils.isSupportedByRegionDecoder(mimeType)) {
            return null;
        }

        GalleryRegionDecoder decoder = null;
        try {
            decoder = DecodeUtils.requestCreateBitmapRegionDecoder(
                    jc, filePath, false, mimeType);
            if (decoder == null) return null;

            Options options = new Options();
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            int shortEdge = Math.min(width, height);

            // Halves until the short edge fits: with shortEdge 3000 and targetSize 512, the loop
            // gives 1500 (sample 2), then 750 (4), then 375 (8), so the crop comes out at about
            // 375 pixels square.
            options.inSampleSize = 1;
            while (shortEdge > targetSize) {
                shortEdge /= 2;
                options.inSampleSize *= 2;
            }

            // square region of the short edge, centered on the ROI position (in percent)
            Rect roi = null;
            // Landscape: the square spans the full height. For a 4000x3000 image with X at 50,
            // center = 2000, which is inside the clamp range [1500, 2500], giving the rect 500,0
            // to 3499,2999. With X at 0, center is clamped up to 1500, so the rect starts at 0 and
            // never leaves the image.
            if (width > height) {
                int center = width * roiPositionX / 100;
                center = Utils.clamp(center, height / 2, width - height / 2);

                roi = new Rect(
                        center - height / 2,
                        0,
                        center + (height / 2) - 1,
                        height - 1);
            } else {
                // Portrait and square images take this branch: the square spans the full width,
                // only the Y percentage is used and the X percentage is ignored.
                int center = height * roiPositionY / 100;
                center = Utils.clamp(center, width / 2, height - width / 2);

                roi = new Rect(
                        0,
                        center - width / 2,
                        width - 1,
                        center + (width / 2) - 1);
            }
            return decoder.decodeRegion(roi, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The decoder is created by this method and is released whether the region decode
            // succeeds, returns null or throws.
            if ((decoder != null) && !decoder.isRecycled()) {
                decoder.recycle();
            }

        }
    }

    /**
     * DRM counterpart of the path-based requestDecode: it opens the file to get a descriptor, logs
     * any exception and closes the stream in finally.
     */
    public static Bitmap requestDrmDecode(Context context, JobContext jc, String filePath, Options options, int targetSize) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            FileDescriptor fd = fis.getFD();
            return requestDrmDecode(jc, fd, options, targetSize, context, filePath);
        } catch (Exception ex) {
            Log.w(TAG, ex);
            return null;
        } finally {
            Utils.closeSilently(fis);
        }
    }

    /**
     * Sets inSampleSize from bounds already stored in options, so a bounds pass must run first.
     * When GalleryUtils reports one side as too long, targetSize is ignored and the short side is
     * halved until it is at most 640: for 1200x9000, 1200 becomes 600 and the sample is 2. Other
     * images defer to BitmapUtils.
     */
    public static void computeSampleSize(Options options, int targetSize) {

        if (GalleryUtils.isOneSideTooLong(options.outWidth, options.outHeight)) {
            // halve until the short side is no longer than 640
            int shortEdge = Math.min(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (shortEdge > 640) {
                shortEdge /= 2;
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
        } else {
            options.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                    options.outWidth, options.outHeight, targetSize);
        }

    }

    /**
     * Decodes through a DRM session: judgeRight must return 0, otherwise the session is destroyed
     * and null is returned before any stream is opened. The decrypted stream is read twice, first
     * for bounds and then for pixels, with the sample size chosen in between by computeSampleSize.
     * A cancel after the bounds pass, an IOException or an OutOfMemoryError all end in null, with
     * the stream closed and the session destroyed.
     */
    public static Bitmap requestDrmDecode(
            JobContext jc, FileDescriptor fd, Options options, int targetSize, Context context, String filePath) {
        if (options == null)
            options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        DrmHelper.Session drmSession = DrmHelper.Session.create(filePath, context);
        int drmCheckRet = drmSession.judgeRight();
        if (drmCheckRet != 0) {
            drmSession.destroy();
            return null;
        }
        InputStream is = null;
        try {
            Log.i(TAG, "FilePath=" + filePath);
            is = drmSession.getDrmStream();
            if (is == null)
                return null;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            if (jc.isCancelled())
                return null;
            // The bounds pass consumed the first stream, so a fresh stream is taken from the
            // session for the pixel decode.
            is.close();
            is = drmSession.getDrmStream();
            computeSampleSize(options, targetSize);
            options.inJustDecodeBounds = false;
            // Receives any padding reported by the decoder; it is not returned to the caller.
            Rect rect = new Rect();
            return ensureGLCompatibleBitmap(BitmapFactory.decodeStream(is, rect, options));
        } catch (IOException e) {

        } catch (OutOfMemoryError e) {
            Log.w(TAG, "OutOfMemoryError");
        } finally {
            Utils.closeSilently(is);
            if (drmSession != null) {
                drmSession.destroy();
            }
        }
        if (drmSession != null) {
            drmSession.destroy();
        }
        return null;
    }

    /**
     * Returns the JPEG thumbnail embedded in the file's EXIF data. It returns null for a null
     * path, a file without a thumbnail, or an IOException while reading.
     */
    public static byte[] getExifThumbnailData(String filePath) {
        if (filePath == null) {
            return null;
        }
        byte[] thumbData = null;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            if (exif == null)
                return thumbData;
            thumbData = exif.getThumbnail();
        } catch (IOException e) {
            Log.w(TAG, "fail to get exif thumbnail data:" + e);
        }

        return thumbData;
    }

    /**
     * Decodes the embedded thumbnail as ARGB_8888 without a JobContext, so it cannot be cancelled.
     * Any Throwable, including OutOfMemoryError, is logged and yields null.
     */
    public static Bitmap decodeThumbnailFromExif(String filePath) {
        byte[] thumbData = getExifThumbnailData(filePath);
        Bitmap target = null;
        if (thumbData != null) {
            Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Config.ARGB_8888;
            try {
                target = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length, opt);
            } catch (Throwable t) {
                Log.w(TAG, "fail to get thumbnail from exif data:" + t);
            }
        }

        return target;
    }

    /**
     * Only image/jpeg, compared case-insensitively, is tried; every other MIME type, or a null
     * argument, returns null.
     */
    public static Bitmap getExifDataBitmap(String path, String mimeType) {
        if (path == null || mimeType == null) {
            return null;
        }

        if ("image/jpeg".equalsIgnoreCase(mimeType)) {
            return decodeThumbnailFromExif(path);
        }
        return null;
    }

    /**
     * Looks up cached data for the path with type 1 and decodes it from mOffset to the end of the
     * array. It uses the stub JobContext, so the decode cannot be cancelled; a cache miss or
     * missing data returns null.
     */
    public static Bitmap getBitmapFromScreenailCache(
            ImageCacheService cacheService, Path path) {
        if (cacheService == null || path == null) {
            return null;
        }
        ImageData data = cacheService.getImageData(path, 1);
        Bitmap retVal = null;
        if (data != null && data.mData != null) {
            Options options = new Options();
            options.inPreferredConfig = Config.ARGB_8888;
            retVal = requestDecode(ThreadPool.JOB_CONTEXT_STUB, data.mData, data.mOffset,
                    data.mData.length - data.mOffset, options);
        }
        return retVal;
    }

    /**
     * Links job cancellation to BitmapFactory: it keeps the Options given to a decode, and
     * onCancel calls requestCancelDecode on them so a decode in progress stops early and returns
     * null.
     */
    private static class DecodeCanceller implements CancelListener {
        Options mOptions;

        public DecodeCanceller(Options options) {
            mOptions = options;
        }

        @Override
        public void onCancel() {
            mOptions.requestCancelDecode();
        }
    }
}
