/*
 * Shows an image as a grid of tiles that are decoded in the background at one downsampled level
 * and then uploaded to GL textures. startContentLoad submits a ScreennailGenerator job to the
 * thread pool. On its first run the job reads the image size from the region decoder and picks a
 * level, then walks the image tile by tile, decodes each tile, stores it in mTileArray and queues
 * it for the TileUploader, which runs as a GL idle listener. Each upload lowers
 * mRemainedTileCount. When decoding has produced every tile and the count reaches zero, loading is
 * marked complete, and draw fades the tiles in over DURATION milliseconds before drawing them
 * opaque. draw and recycleTiles hold mTileLock, which is also handed to the TileUploader.
 */
package com.lge.gallery.ui;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.util.LongSparseArray;

import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.BitmapPool;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.ui.filter.ImageProcessingManager;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.FutureListener;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.ThumbnailUtil;

public class LargeScreenNail implements ScreenNail {
    private static final String TAG = "BRDLargeScreenNail";

    private static final boolean DEBUG = false;

    // animation states, stored in mAnimationStartTime
    private static final long ANIMATION_NOT_NEEDED = -1;
    /**
     * These states are negative so they can never equal a real start time; isAnimating treats any
     * negative value as "no fade running".
     */
    private static final long ANIMATION_NEEDED = -2;
    private static final long ANIMATION_DONE = -3;

    /**
     * Each tile covers CONTENT_SIZE << level pixels of the full image; BORDER_SIZE is where the
     * content starts inside a tile's texture.
     */
    private static final int CONTENT_SIZE = ThumbnailUtil
            .getTileSize();
    private static final int BORDER_SIZE = ThumbnailUtil
            .getTileBorder();
    private static final int UPLOAD_LIMIT = 1;

    /**
     * Fade-in length in milliseconds, measured against AnimationTime.
     */
    private static final int DURATION = 100;

    private final ImageProcessingManager mSharpenHelper;
    private final ThreadPool mThreadPool;
    private Future<LongSparseArray<ScreennailTile>> mTileDecoder;
    private int mImageWidth;
    private int mImageHeight;
    private int mTotalTileCount;

    private final GalleryRegionDecoder mRegionDecoder;
    private int mLevelCount;
    private int mScreenNailWidth;
    private int mScreenNailHeight;

    private Rect mImageRange;
    private int mDefaultLevel;

    /**
     * The screenNailWidth passed to the constructor; initialize divides the image width by it to
     * get mLevelCount.
     */
    private final int mBackupImageWidth;

    private boolean mIsLoadingCompleted;
    private TileQueue<ScreennailTile> mUploadQueue;

    private long mAnimationStartTime = ANIMATION_NOT_NEEDED;

    private final BitmapPool mBitmapPool;
    private final TilePool mTilePool;
    private final GalleryActivity mActivity;
    /**
     * Tiles still waiting for upload. The upload callback lowers it, the generator lowers it for
     * tiles already uploaded, and it is reset to mTotalTileCount when a run starts or a stop
     * clears the tiles.
     */
    private int mRemainedTileCount;

    private final Object mTileLock = new Object();
    private final RectF mSrcRect = new RectF();
    private final RectF mDestRect = new RectF();
    private int mViewWith;
    private int mViewHeight;
    private boolean mIsDecodeCompleted;
    private LongSparseArray<ScreennailTile> mTileArray = new LongSparseArray<ScreennailTile>();

    private boolean mInitialized;

    private boolean mIsInLoading;

    /**
     * Uptime before which the generator pauses between tiles; requestDelay only ever moves it
     * later.
     */
    private long mNextRunnableTime;

    private TileUploader<ScreennailTile> mTileUploader;

    public LargeScreenNail(GalleryActivity activity,
            TilePool tilePool,
            BitmapPool bitmapPool,
            GalleryRegionDecoder regionDecoder, int screenNailWidth,
            int viewWidth, int viewHeight) {

        mUploadQueue = new TileQueue<ScreennailTile>();
        mActivity = activity;
        mTilePool = tilePool;
        mBitmapPool = bitmapPool;
        mThreadPool = mActivity.getThreadPool();
        mRegionDecoder = regionDecoder;
        mViewWith = viewWidth;
        mViewHeight = viewHeight;
        mBackupImageWidth = screenNailWidth;
        mSharpenHelper = activity.getImageProcessor();

        mTileUploader = new TileUploader<ScreennailTile>(mUploadQueue, mTileLock,
                UPLOAD_LIMIT);

        // Runs after each upload. It checks for completion only once the queue has drained, so the
        // last upload is the one that can finish loading.
        mTileUploader.setListener(new TileUploader.TileUploaderListener() {

            @Override
            public void onUploaded() {

                boolean isEmpty;
                synchronized (mUploadQueue) {
                    isEmpty = mUploadQueue.isEmpty();
                }

                mRemainedTileCount = mRemainedTileCount - 1;
                if (isEmpty) {
                    updateLoadingComplete();
                }
            }

        });
    }

    /**
     * Uses max so a shorter request cannot cut a pending pause short: at uptime 1000 with the
     * pause ending at 1500, requestDelay(200) keeps 1500 rather than 1200.
     */
    public void requestDelay(long delayMillis) {
        mNextRunnableTime = Math.max(mNextRunnableTime,
                SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * Blocks the generator thread on this object's monitor, with no limit when timeSpent is 0. An
     * interrupt is only logged, and the caller then retries.
     */
    private void waitJob(long timeSpent) {
        try {
            synchronized (this) {
                if (timeSpent == 0) {
                    wait();
                } else {
                    wait(timeSpent);
                }
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "Large screennail thread is interrupted.");
        }
    }

    /**
     * Packs x into bits 32 and up, y into bits 16-31 and level into bits 0-15, so keys stay
     * distinct only while y and level fit in 16 bits; x=256, y=512, level=1 gives
     * (256<<32)|(512<<16)|1.
     */
    private static long makeTileKey(int x, int y, int level) {
        long result = x;
        result = (result << 16) | y;
        result = (result << 16) | level;
        return result;
    }

    /**
     * Reuses a pooled tile when one is available, rebinding it to this position and level and
     * reactivating it; otherwise it builds a new tile backed by the bitmap pool and sharpen
     * helper.
     */
    private ScreennailTile getTile(int x, int y, int level) {
        ScreennailTile tile = mTilePool.get();
        if (tile != null) {
            tile.update(x, y, level, mRegionDecoder, mImageWidth, mImageHeight, mDefaultLevel);
            tile.setStateActivated();
        } else {
            tile = new ScreennailTile(x, y, level, mRegionDecoder, mImageWidth, mImageHeight, mDefaultLevel, mBitmapPool, mSharpenHelper);
        }
        return tile;
    }

    @Override
    public void noDraw() {
        // do nothing
    }

    @Override
    public void recycle() {
        // do nothing
    }

    private void queueForUpload(ScreennailTile tile) {

        synchronized (mUploadQueue) {
            mUploadQueue.push(tile);
        }

        // Only the call that flips mActive from false to true registers the uploader, so pushing
        // many tiles adds the idle listener once.
        if (mTileUploader.mActive.compareAndSet(false, true)) {
            GLRoot root = mActivity.getGLRoot();
            if (root != null) {
                root.addOnGLIdleListener(mTileUploader);
            }
        }
    }

    /**
     * Called from both the upload callback and the decode listener, so whichever of the two
     * finishes last marks loading complete. An image with no tiles never completes.
     */
    private void updateLoadingComplete() {

        if (mIsDecodeCompleted && mTotalTileCount > 0) {
            if (mRemainedTileCount == 0) {
                mIsLoadingCompleted = true;
                mActivity.getGLRoot().requestRender();
            }
        }
    }

    private void initialize() {
        mImageWidth = mRegionDecoder.getWidth();
        mImageHeight = mRegionDecoder.getHeight();
        mImageRange = new Rect(0, 0, mImageWidth, mImageHeight);
        // Number of halvings needed to bring the image width down to the backup width, never below
        // 0.
        mLevelCount = Math.max(0,
                Utils.ceilLog2((float) mImageWidth
                        / mBackupImageWidth));

        // Get the scale for the entire image.
        float scaleX = Math.min((float) mViewWith
                / mImageWidth,
                (float) mViewHeight
                        / mImageHeight);
        // Fit scale with width and height swapped, as if the image were turned 90 degrees; taking
        // the smaller scale makes the level suit either orientation. For a 4000x3000 image in a
        // 1080x1920 view, scaleX is min(0.27, 0.64)=0.27 and scaleY is min(0.36, 0.48)=0.36, so
        // scale is 0.27 and 1/scale is about 3.7.
        float scaleY = Math.min((float) mViewWith
                / mImageHeight,
                (float) mViewHeight
                        / mImageWidth);
        float scale = Math.min(scaleX, scaleY);

        // mDefaultLevel must be in range 0 to mLevelCount.
        mDefaultLevel = Utils.clamp(Utils.floorLog2(1f / scale),
                0, mLevelCount);
        // Each level halves the size, so at level 1 a 4000x3000 image gives a 2000x1500
        // screennail.
        mScreenNailWidth = mImageWidth >> mDefaultLevel;
        mScreenNailHeight = mImageHeight >> mDefaultLevel;

        // getting mTotalTileCount
        Rect range = mImageRange;
        int tileSize = CONTENT_SIZE << mDefaultLevel;
        // Ceiling division of the image extent by the tile extent, so partial edge tiles count.
        // With a tile extent of 1024, a 4000x3000 image gives 4 tiles across and 3 down, 12 in
        // all.
        int rowLevelUp = (range.right - range.left + tileSize - 1)
                / tileSize;
        int colLevelUp = (range.bottom - range.top + tileSize - 1)
                / tileSize;
        mTotalTileCount = rowLevelUp * colLevelUp;
        mRemainedTileCount = mTotalTileCount;
        mInitialized = true;
    }

    @Override
    public int getWidth() {
        return mScreenNailWidth;
    }

    @Override
    public int getHeight() {
        return mScreenNailHeight;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int length, int height) {
        // Nothing is drawn until loading completes; marking ANIMATION_NEEDED lets the first loaded
        // frame start a fade.
        if (!isLoaded()) {
            if (mAnimationStartTime == ANIMATION_NOT_NEEDED) {
                mAnimationStartTime = ANIMATION_NEEDED;
            }
        } else {
            if (mAnimationStartTime == ANIMATION_NEEDED
                    || mAnimationStartTime == ANIMATION_NOT_NEEDED) {
                // The start time is recorded even when no unloaded frame was drawn, so a fade
                // always runs once after loading.
                mAnimationStartTime = AnimationTime.get();
            }

            boolean needAnimation = isAnimating();

            if (needAnimation) {
                drawBlended(canvas, getAlpha(), x, y, length, height);
            } else {
                drawAllTiles(canvas, x, y, length, height);
            }
        }
    }

    /**
     * Each tile's content rect is placed at its real position in screennail coordinates and scaled
     * to the requested size. With length 1080 and a screennail 2000 wide, the scale is 0.54, so a
     * 512-wide tile at mRealX 512 maps to x+276.48 through x+552.96.
     */
    private void drawBlended(GLCanvas canvas, float alpha, int x, int y, int length, int height) {

        RectF source = mSrcRect;
        RectF target = mDestRect;
        float imageScaleX = (float) length / mScreenNailWidth;
        float imageScaleY = (float) height / mScreenNailHeight;
        LongSparseArray<ScreennailTile> tiles = mTileArray;

        synchronized (mTileLock) {
            int tileLen = tiles.size();

            for (int i = 0; i < tileLen; i++) {
                ScreennailTile tile = tiles.valueAt(i);
                source.set(0, 0, tile.mContentWidth, tile.mContentHeight);
                source.offset(tile.mRealX, tile.mRealY);
                mapRect(target, source, 0, 0, x, y, imageScaleX, imageScaleY);
                // Removes the real position and adds the border, turning the same rect into the
                // content's location inside the tile texture.
                source.offset(BORDER_SIZE - tile.mRealX,
                        BORDER_SIZE - tile.mRealY);
                canvas.drawBlendedTexture(tile, mSrcRect, mDestRect, alpha);
            }
        }
    }

    /**
     * Uses the same mapping as drawBlended but draws fully opaque.
     */
    private void drawAllTiles(GLCanvas canvas, int x, int y, int length, int height) {

        RectF source = mSrcRect;
        RectF target = mDestRect;
        float imageScaleX = (float) length / mScreenNailWidth;
        float imageScaleY = (float) height / mScreenNailHeight;
        LongSparseArray<ScreennailTile> tiles = mTileArray;

        synchronized (mTileLock) {
            int tileLen = tiles.size();

            for (int i = 0; i < tileLen; i++) {
                ScreennailTile tile = tiles.valueAt(i);
                source.set(0, 0, tile.mContentWidth,
                        tile.mContentHeight);

                source.offset(tile.mRealX, tile.mRealY);
                mapRect(target, source, 0, 0, x, y,
                        imageScaleX, imageScaleY);
                source.offset(BORDER_SIZE - tile.mRealX,
                        BORDER_SIZE - tile.mRealY);
                canvas.drawTexture(
                        tile, mSrcRect, mDestRect);
            }
        }
    }

    @Override
    public void draw(GLCanvas canvas, RectF source, RectF target) {
        // do nothing
    }

    // Shifts source by the given offset, scales it and moves it to (targetX, targetY).
    private static void mapRect(RectF target, RectF source, float sourceOffsetX, float sourceOffsetY,
            float targetX, float targetY, float imageScaleX, float imageScaleY) {
        target.set(
                ((source.left - sourceOffsetX) * imageScaleX)  + targetX,
                ((source.top - sourceOffsetY) * imageScaleY) + targetY,
                ((source.right - sourceOffsetX) * imageScaleX) + targetX,
                ((source.bottom - sourceOffsetY) * imageScaleY) + targetY);
    }

    @Override
    public boolean isLoaded() {
        return mIsLoadingCompleted;
    }

    @Override
    public void setImageSize(int width, int height) {
        // do nothing
    }

    @Override
    public void setDataVersion(long version) {
        // do nothing
    }

    public void startContentLoad() {

        // mTileDecoder is cleared only by stopContentLoad, so once a job has been submitted,
        // another starts only after a stop.
        if (mTileDecoder == null && !mIsLoadingCompleted && !mIsInLoading) {
            mIsInLoading = true;
            mTileDecoder = mThreadPool.submit(new ScreennailGenerator(), new TileDecoderListener());
        }
    }

    private class TileDecoderListener implements
            FutureListener<LongSparseArray<ScreennailTile>> {

        @Override
        public void onFutureDone(
                Future<LongSparseArray<ScreennailTile>> future) {

            LongSparseArray<ScreennailTile> tileList = future.get();

            // Decoding counts as done only when the job returns exactly mTotalTileCount tiles; a
            // cancelled job returns null and leaves the flag unset.
            if ((tileList != null) && (tileList.size() == mTotalTileCount)) {
                mIsDecodeCompleted = true;
            }

            mIsInLoading = false;
            updateLoadingComplete();
        }

    }

    /**
     * Always resets the loaded flags and cancels the running job. When isInStop is false, tiles
     * are kept, so the next run re-queues decoded tiles or counts off uploaded ones instead of
     * decoding them again. When it is true, bitmaps go back to the pools, the array is dropped for
     * the generator to recreate, and the queue and count are reset.
     */
    public void stopContentLoad(boolean isInStop) {

        mIsLoadingCompleted = false;
        mIsInLoading = false;

        if (mTileDecoder != null) {
            mTileDecoder.cancel();
            mTileDecoder = null;
        }

        if (isInStop) {
            mIsDecodeCompleted = false;
            recycleTiles(mTileArray);
            mTileArray = null;
            synchronized (mUploadQueue) {
                mUploadQueue.clean();
            }
            mRemainedTileCount = mTotalTileCount;
        }

    }

    private void recycleTiles(LongSparseArray<ScreennailTile> tiles) {
        // Holding mTileLock keeps a draw from iterating the array while tiles are freed; a null or
        // empty array is ignored.
        synchronized (mTileLock) {
            if (tiles == null || tiles.size() == 0) {
                return;
            }
            int eleCount = tiles.size();
            for (int i = 0; i < eleCount; i++) {
                ScreennailTile tile = tiles.valueAt(i);
                tile.onFreeBitmap(tile.mDecodedTile);
                tile.mDecodedTile = null;
                mTilePool.add(tile);
            }
            tiles.clear();
        }
    }

    public boolean isInLoading() {
        return mIsInLoading;
    }

    @Override
    public boolean isAnimating() {
        // Returns true while loading, which keeps callers redrawing until tiles exist; it switches
        // to ANIMATION_DONE once DURATION has passed.
        if (!isLoaded()) {
            return true;
        }
        if (mAnimationStartTime < 0) {
            return false;
        }
        if (AnimationTime.get() - mAnimationStartTime >= DURATION) {
            mAnimationStartTime = ANIMATION_DONE;
            return false;
        }
        return true;
    }

    @Override
    public boolean isAnimationNotStarted() {
        return mAnimationStartTime == ANIMATION_NOT_NEEDED
                || mAnimationStartTime == ANIMATION_NEEDED;
    }

    private float getAlpha() {
        // Fraction of the fade that has elapsed, clamped to 0 through 1; 40 ms after the start it
        // is 0.4.
        float t = Utils.clamp((AnimationTime.get() - mAnimationStartTime)
                / (float) DURATION, 0f, 1f);
        return t;
    }

    private class ScreennailGenerator implements ThreadPool.Job<LongSparseArray<ScreennailTile>> {

        @Override
        public LongSparseArray<ScreennailTile> run(ThreadPool.JobContext jc) {

            if (!mInitialized) {
                initialize();
            }

            if (mTileArray == null) {
                mTileArray = new LongSparseArray<ScreennailTile>();
            }

            LongSparseArray<ScreennailTile> tileList = mTileArray;

            final int tileDecodeOffset = CONTENT_SIZE << mDefaultLevel;

            // Recounted from the total on every run, because tiles already uploaded are subtracted
            // again below.
            mRemainedTileCount = mTotalTileCount;

            for (int x = 0, right = mImageWidth; x < right; x += tileDecodeOffset) {
                for (int y = 0, bottom = mImageHeight; y < bottom; y += tileDecodeOffset) {

                    // Checked before each tile so a cancel stops the scan quickly; returning null
                    // keeps the listener from marking decoding complete.
                    if (jc.isCancelled()) {
                        mIsDecodeCompleted = false;
                        return null;
                    }

                    // retry the same tile after the requested delay
                    long waitTime = mNextRunnableTime - SystemClock.uptimeMillis();
                    if (waitTime > 0) {
                        waitJob(waitTime);
                        // Undoes the loop step so the same tile is tried again after the wait.
                        y -= tileDecodeOffset;
                        continue;
                    }

                    long key = makeTileKey(x, y, mDefaultLevel);
                    ScreennailTile tile = tileList.get(key);

                    // A tile found here was kept from an earlier run: uploaded tiles are only
                    // counted off, and decoded ones are queued again without decoding.
                    if (tile != null) {
                        if (tile.isUploaed()) {
                            mRemainedTileCount--;
                            continue;
                        }

                        if (tile.isDecoded()) {
                            queueForUpload(tile);
                            continue;
                        }
                    } else {
                        tile = getTile(x, y, mDefaultLevel);
                    }
                    tile.decode();
                    long tileKey = makeTileKey(x, y, mDefaultLevel);
                    tileList.put(tileKey, tile);
                    queueForUpload(tile);
                }
            }

            return tileList;
        }
    }

    @Override
    public int getLevel() {
        return mDefaultLevel;
    }

    @Override
    public int getImageWidth() {
        return mImageWidth;
    }

    @Override
    public int getImageHeight() {
        return mImageHeight;
    }

}
