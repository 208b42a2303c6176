/*
 * Builds one grid image that tiles square thumbnails of a list of media items, and caches it in
 * the image cache under the set path, column count, item total and data version. run first tries
 * that cached grid; on a miss, onDecodeOriginal draws each item into a cell. Each cell's picture
 * comes from a small per-item thumbnail cache or, failing that, from stored image data, the JPEG's
 * EXIF thumbnail, the whole file, or a video frame. Decodes share one BitmapFactory.Options and
 * may reuse one 192x192 buffer bitmap. getSampleSize fills mSampleOptions, which canUseForInBitmap
 * then reads, so that call order matters.
 */
package com.lge.gallery.data;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.TimestampConstants;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalTimestampThumbnailBuilder extends ImageCacheRequest {

    private static final String TAG = "LocalTimestampThumbnailBuilder";
    /**
     * Edge length in pixels that per-item decodes from original sources are sampled toward.
     */
    private static final int TARGET_SIZE = 96;

    private final int mTotalCount;
    private final int mColNum;
    private final Paint mPaint;
    private int mBackgroundColor;

    private ArrayList<MediaItemInfo> mItems;
    private long mDataVersion;
    private boolean mIsPortrait;

    /**
     * Broken-image tile, decoded once at the cell size of the first failure and reused for every
     * later failure; the draw loop never recycles it.
     */
    private Bitmap mBrokenImage;
    /**
     * Scratch options for bounds-only decodes: getSampleSize writes outWidth, outHeight and
     * inSampleSize here and canUseForInBitmap reads them back, so each check must follow the
     * getSampleSize call for the same source.
     */
    private final BitmapFactory.Options mSampleOptions = new BitmapFactory.Options();

    /**
     * Both switches are true constants, so the branches meant for when they are false never run.
     */
    private static final boolean USE_INBITMAP = true;
    private static final boolean USE_GROUP_THUMBNAIL = true;

    // Items : Source image belong to thumb image
    // DataVersion : MediaSet's current dataVersion, if changed make new thumb image
    LocalTimestampThumbnailBuilder(GalleryApp galleryApp, Path path, int id,
                                   ArrayList<MediaItemInfo> items, long dataVersion, boolean isPortrait,
                                   int colNum, int totalCount) {
        super(galleryApp, path, id, 640, 1);
        mColNum = colNum;
        mTotalCount = totalCount;
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mBackgroundColor = galleryApp.getResources().getColor(R.color.color_background);
        mItems = items;
        mDataVersion = dataVersion;
        mIsPortrait = isPortrait;
    }

    /**
     * Returns the grid either decoded from the timestamp cache entry or freshly built and then
     * stored under the same key. A cancelled job returns null after recycling any bitmap it made,
     * a cached entry that fails to decode yields null rather than a rebuild, and a failed build
     * stores nothing.
     */
    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        Bitmap cacheBitmap = null;
        ImageCacheService imageCacheService = mApplication.getImageCacheService();
        ImageDataPool.ImageData data = imageCacheService.getTimestampImageData(mPath, mColNum,
                mTotalCount, mDataVersion);

        if (jc.isCancelled()) {
            return null;
        }
        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            cacheBitmap = DecodeUtils.requestDecode(jc, data.mData, data.mOffset,
                    (data.mData.length - data.mOffset), options);
            if (jc.isCancelled()) {
                clearBitmapIfNeeded(cacheBitmap);
                return null;
            }
            if (cacheBitmap == null && !jc.isCancelled()) {
                Log.w(TAG, "decode cached failed ");
            }
        } else {
            Bitmap bitmap = onDecodeOriginal(jc, 640);
            if (jc.isCancelled()) {
                clearBitmapIfNeeded(bitmap);
                return null;
            }
            if (bitmap == null) {
                Log.w(TAG, "decode orig failed ");
                return null;
            }
            // The compressed bytes go to the cache, while the uncompressed bitmap itself is
            // returned to the caller.
            byte[] array = BitmapUtils.compressBitmap(bitmap);
            if (jc.isCancelled()) {
                clearBitmapIfNeeded(bitmap);
                return null;
            }
            cacheBitmap = bitmap;
            imageCacheService.putTimestampImageData(mPath, mColNum, mTotalCount, mDataVersion, array);
        }
        return cacheBitmap;
    }

    /**
     * Recycles only a non-null bitmap that is not already recycled, so it can be called on any
     * decode result.
     */
    private static void clearBitmapIfNeeded(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
        final long startTime = SystemClock.uptimeMillis();
        final int count = mItems.size();
        if (count == 0) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Cells are square, with an edge of half the display width split across the columns and at
        // least 1 pixel. With a width of 1080 and 4 columns, size is 540 / 4 = 135 and the grid is
        // 540 wide; 10 items need ceil(10 / 4) = 3 rows, so it is 405 high.
        int pSize = TimestampConstants.getDisplayWidth(mIsPortrait) / 2;
        int size = pSize / mColNum;
        size = size <= 0 ? 1 : size;
        int w, h;
        w = size * mColNum;
        h = size * (int) Math.ceil((double) count / mColNum);

        Bitmap bitmap = null;
        Bitmap tmpBitmap4D = null;
        boolean isBroken;

        try {
            if (USE_INBITMAP) {
                bitmap = Bitmap.createBitmap(w, h, options.inPreferredConfig);
                if (USE_GROUP_THUMBNAIL) {
                    // This ARGB_8888 buffer (192 * 192 * 4 = 147456 bytes) is offered to decodes
                    // as inBitmap so small thumbnails can share one allocation; the finally block
                    // recycles it.
                    tmpBitmap4D = Bitmap.createBitmap(192, 192, options.inPreferredConfig);
                }
            } else {
                bitmap = Bitmap.createBitmap(w, h, options.inPreferredConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(mBackgroundColor);
            RectF target = new RectF();
            int x = 0, y = 0;

            // Fills cells left to right and wraps to the next row when x reaches the grid width.
            for (MediaItemInfo item : mItems) {
                if (jc.isCancelled()) {
                    break;
                }
                isBroken = false;
                Bitmap foreBitmap;
                try {
                    // An IllegalArgumentException from getCoverBitmap marks the item broken, and
                    // its cell gets the broken tile.
                    foreBitmap = getCoverBitmap(jc, item, tmpBitmap4D, options);
                } catch (IllegalArgumentException e) {
                    isBroken = true;
                    foreBitmap = getBrokenImage(size);
                }

                // A null cover, as after cancellation, leaves no empty cell: x is not advanced, so
                // the next item takes this cell.
                if (foreBitmap == null) {
                    continue;
                }

                target.set(x, y, x + size, y + size);
                canvas.save();
                // Rotate around the slot center
                canvas.rotate(item.mRotation, x + size / 2, y + size / 2);
                canvas.drawBitmap(foreBitmap, null, target, mPaint);
                canvas.restore();

                x += size;

                // The reused decode buffer and the cached broken tile must stay alive for later
                // items, so only other bitmaps are recycled after drawing.
                if (foreBitmap != options.inBitmap && !isBroken) {
                    foreBitmap.recycle();
                }

                if (x >= w) {
                    x = 0;
                    y += size;
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while allocating or drawing yields no grid at all.
            return null;
        } finally {
            if (tmpBitmap4D != null) {
                tmpBitmap4D.recycle();
            }
        }

        // Logs the build time in milliseconds and the item count.
        Log.e(TAG,
                "Thumb perf = "
                        + (SystemClock.uptimeMillis() - startTime) + " " + count);

        return bitmap;
    }

    /**
     * Returns one item's cell picture, preferring the small-thumbnail cache keyed by file path and
     * modification time; otherwise it decodes from the original sources and caches the compressed
     * result. It throws IllegalArgumentException for invalid items or failed decodes, and returns
     * null only when cancelled after the cache lookup.
     */
    private Bitmap getCoverBitmap(ThreadPool.JobContext jc, MediaItemInfo item, Bitmap sampled,
                                  BitmapFactory.Options options) {
        if (!item.isValid(mApplication.getAndroidContext())) {
            throw new IllegalArgumentException();
        }

        ImageCacheService imageCacheService = mApplication.getImageCacheService();
        ImageDataPool.ImageData data = imageCacheService.getSmallThumbImageData(item.mFilePath,
                item.mDateModifiedInSec);
        if (jc.isCancelled()) {
            return null;
        }

        Bitmap tmpBitmap = null;
        if (data != null) {
            if (USE_GROUP_THUMBNAIL) {
                // Cached thumbnails are decoded at full scale, with the shared buffer offered for
                // reuse.
                options.inSampleSize = 1;
                if (USE_INBITMAP) {
                    options.inBitmap = sampled;
                }
                tmpBitmap = BitmapFactory.decodeByteArray(
                        data.mData, data.mOffset, data.mData.length - data.mOffset, options);
            } else {
                tmpBitmap = BitmapFactory.decodeByteArray(data.mData, data.mOffset,
                        data.mData.length - data.mOffset);
            }
            if (tmpBitmap == null) {
                throw new IllegalArgumentException();
            }
        } else {
            tmpBitmap = decodeOriginal(jc, item, sampled, options);
            if (tmpBitmap == null) {
                throw new IllegalArgumentException();
            }
            byte[] array = BitmapUtils.compressBitmap(tmpBitmap);
            imageCacheService.putSmallThumbImageData(item.mFilePath, item.mDateModifiedInSec, array);
        }

        return tmpBitmap;
    }

    /**
     * Looks up image data stored for the item's own path (the image or video root plus the item
     * id) and decodes it, sampled toward TARGET_SIZE. When there is none, or it fails to decode,
     * this falls back to the image- or video-specific decoder.
     */
    private Bitmap decodeOriginal(
            ThreadPool.JobContext jc, MediaItemInfo item, Bitmap sampled, BitmapFactory.Options options) {
        ImageCacheService imageCacheService = mApplication.getImageCacheService();
        Path path = item.mIsImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH;
        Path itemPath = path.getChild(item.mId);
        ImageDataPool.ImageData data = imageCacheService.getImageData(itemPath, item, 2);

        Bitmap tmpBitmap = null;
        if (data != null) {
            if (USE_GROUP_THUMBNAIL) {
                byte[] copyOfRange = Arrays.copyOfRange(data.mData, data.mOffset,
                        data.mData.length - data.mOffset);
                // The sample size must be computed first, because the buffer check reads the
                // bounds and sample size that getSampleSize leaves in mSampleOptions.
                options.inSampleSize = getSampleSize(copyOfRange, TARGET_SIZE);
                boolean canUseForInBitmap = canUseForInBitmap(sampled, mSampleOptions);
                // The buffer is offered only when the estimated decoded size fits in it; otherwise
                // the decode allocates a new bitmap.
                options.inBitmap = canUseForInBitmap ? sampled : null;
            }

            tmpBitmap = BitmapFactory.decodeByteArray(
                    data.mData, data.mOffset, (data.mData.length - data.mOffset), options);
            if (tmpBitmap != null) {
                return tmpBitmap;
            }
        }

        if (item.mIsImage) {
            tmpBitmap = decodeOriginalImage(jc, item, sampled, options);
        } else {
            tmpBitmap = decodeOriginalVideo(jc, item, sampled, options);
        }
        return tmpBitmap;
    }

    /**
     * DRM-protected items are decoded through DecodeUtils without the shared buffer and passed to
     * resizeDownAndCropCenter at TARGET_SIZE. Other items try the JPEG's EXIF thumbnail first and
     * then the whole file, each sampled toward TARGET_SIZE, and the result is passed to
     * cropCenter.
     */
    private Bitmap decodeOriginalImage(
            ThreadPool.JobContext jc, MediaItemInfo item, Bitmap sampled, BitmapFactory.Options options) {
        Bitmap tmpBitmap = null;
        Bitmap bitmap = null;
        byte[] exifThumbnailData;
        boolean canUseForInBitmap = false;

        if (item.mIsLGDrm) {
            if (USE_GROUP_THUMBNAIL) {
                // Clears any buffer an earlier decode left in the shared options.
                options.inBitmap = null;
            }

            bitmap = DecodeUtils.requestDrmDecode(
                    mApplication.getAndroidContext(), jc, item.mFilePath, options, TARGET_SIZE);
            if (bitmap != null) {
                tmpBitmap = BitmapUtils.resizeDownAndCropCenter(bitmap, TARGET_SIZE, true);
            }
        } else {
            // Only JPEGs are checked for an EXIF thumbnail; an exception while decoding it is
            // logged, and the whole file is tried next.
            if ("image/jpeg".equals(item.mMimeType)) {
                exifThumbnailData = DecodeUtils.getExifThumbnailData(item.mFilePath);
            } else {
                exifThumbnailData = null;
            }
            if (exifThumbnailData != null) {
                if (USE_GROUP_THUMBNAIL) {
                    options.inSampleSize = getSampleSize(exifThumbnailData, TARGET_SIZE);
                    canUseForInBitmap = canUseForInBitmap(sampled, mSampleOptions);
                    options.inBitmap = canUseForInBitmap ? sampled : null;
                }
                try {
                    bitmap = BitmapFactory.decodeByteArray(
                            exifThumbnailData, 0, exifThumbnailData.length, options);
                } catch (Exception e) {
                    Log.w(TAG, "fail to get thumbnail from exif data:" + e);
                }
            }
            if (bitmap == null) {
                if (USE_GROUP_THUMBNAIL) {
                    options.inSampleSize = getSampleSize(item.mFilePath, TARGET_SIZE);
                    canUseForInBitmap = canUseForInBitmap(sampled, mSampleOptions);
                    options.inBitmap = canUseForInBitmap ? sampled : null;
                }
                bitmap = BitmapFactory.decodeFile(item.mFilePath, options);
            }

            if (bitmap != null) {
                // The flag passed is false when the decode that produced bitmap was offered the
                // shared buffer, since canUseForInBitmap is reassigned on each decode path.
                tmpBitmap = BitmapUtils.cropCenter(bitmap, !canUseForInBitmap);
            }
        }
        return tmpBitmap;
    }

    /**
     * For DRM items a session is opened first. When judgeRight reports non-zero, the session is
     * torn down and null is returned, which getCoverBitmap turns into a broken tile. Otherwise a
     * micro-kind frame thumbnail is taken, the session is released only after that, and the frame
     * is passed to cropCenter.
     */
    private Bitmap decodeOriginalVideo(
            ThreadPool.JobContext jc, MediaItemInfo item, Bitmap sampled, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        Bitmap tmpBitmap = null;
        DrmHelper.Session drmSession = null;

        if (item.mIsLGDrm) {
            drmSession = DrmHelper.Session.create(item.mFilePath, mApplication.getAndroidContext());
        }

        if (drmSession != null) {
            drmSession.createDecryptionInfo();
            if (drmSession.judgeRight() != 0) {
                drmSession.deleteDecryptionInfo();
                drmSession.destroy();
                return null;
            }
        }

        tmpBitmap = ThumbnailUtils.createVideoThumbnail(item.mFilePath,
                MediaStore.Images.Thumbnails.MICRO_KIND);
        if (drmSession != null) {
            drmSession.deleteDecryptionInfo();
            drmSession.destroy();
        }

        if (tmpBitmap != null) {
            bitmap = BitmapUtils.cropCenter(tmpBitmap, true);
        }
        return bitmap;
    }

    /**
     * Reads only the file's bounds into mSampleOptions and stores the sample size computed for
     * requestSize there too, leaving both for canUseForInBitmap.
     */
    private int getSampleSize(String filepath, int requestSize) {
        mSampleOptions.inSampleSize = 1;
        mSampleOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, mSampleOptions);
        mSampleOptions.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                mSampleOptions.outWidth, mSampleOptions.outHeight, requestSize);
        return mSampleOptions.inSampleSize;
    }

    /**
     * Same as the file variant but reads bounds from a byte array, so it serves cached data and
     * EXIF thumbnails.
     */
    private int getSampleSize(byte[] b, int requestSize) {
        mSampleOptions.inSampleSize = 1;
        mSampleOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(b, 0, b.length, mSampleOptions);
        mSampleOptions.inSampleSize = BitmapUtils.computeSampleSizeLarger(
                mSampleOptions.outWidth, mSampleOptions.outHeight, requestSize);
        return mSampleOptions.inSampleSize;
    }

    /**
     * Decodes in two passes: the first reads only the resource's bounds to choose a sample size
     * relative to the cell size, and the second decodes in RGB_565. The result is cached, so later
     * calls ignore size.
     */
    private Bitmap getBrokenImage(int size) {
        if (mBrokenImage != null) {
            return mBrokenImage;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        Resources res = mApplication.getAndroidContext().getResources();
        BitmapFactory.decodeResource(res, R.drawable.ic_gallery_broken_empty2_thumbnail, options);
        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(options.outWidth,
                options.outHeight, size);
        options.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeResource(res, R.drawable.ic_gallery_broken_empty2_thumbnail, options);
        mBrokenImage = BitmapUtils.cropCenter(b, true);
        return mBrokenImage;
    }

    /**
     * Estimates the decoded size from the bounds and sample size in targetOptions, using integer
     * division. For example, a 1920x1080 source at sample 16 gives 120x67 pixels, times 4 bytes is
     * 32160, which fits the 147456-byte buffer, so the buffer is reused.
     */
    @SuppressLint("NewApi")
    private static boolean canUseForInBitmap(
            Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (!USE_INBITMAP) {
            return false;
        }
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;
        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    @SuppressLint("NewApi")
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        switch (config) {
            case ALPHA_8:
                return 1;
            case ARGB_8888:
                return 4;
            case ARGB_4444:
            case RGB_565:
                return 2;
            default:
                return 1;
        }
    }
}
