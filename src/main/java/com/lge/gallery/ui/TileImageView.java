package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LongSparseArray;

import com.lge.gallery.appinterface.GalleryContext;
import com.lge.gallery.common.Utils;
import com.lge.gallery.data.BitmapPool;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.Future;
import com.lge.gallery.util.ThreadPool;
import com.lge.gallery.util.ThumbnailUtil;

import java.util.HashSet;

/**
 * Draws one image at a given center, scale and rotation: its screen nail stretched over the
 * whole image, and over it, when the scale asks for more detail than the screen nail has, the
 * tiles of the full image at the level that matches the scale. Tiles are decoded from the
 * model's region decoder on a thread-pool job and uploaded while the GL thread is idle.
 */
public class TileImageView extends GLView {
    private static final int CONTENT_SIZE = ThumbnailUtil.getTileSize();
    private static final int BORDER_SIZE = ThumbnailUtil.getTileBorder();
    private static final int UPLOAD_LIMIT = 1;

    /** The image a tile view shows. */
    public interface Model {
        public int getImageWidth();

        public int getImageHeight();

        /** How many levels the full image is above the screen nail (0: the nail is enough). */
        public int getLevelCount();

        public ScreenNail getScreenNail();

        /** The decoder of the full image, or null while it is not open. */
        public GalleryRegionDecoder getRegionDecoder();
    }

    private final ThreadPool mThreadPool;
    private final BitmapPool mBitmapPool = GlobalTilePoolManager.getInstance().getTilePool();
    private final TilePool mTilePool = new TilePool();
    private final LongSparseArray<ScreennailTile> mActiveTiles =
            new LongSparseArray<ScreennailTile>();
    private final TileQueue<ScreennailTile> mDecodeQueue = new TileQueue<ScreennailTile>();
    private final TileQueue<ScreennailTile> mUploadQueue = new TileQueue<ScreennailTile>();
    private final TileUploader<ScreennailTile> mTileUploader;
    /** Tiles dropped while their decoding ran; the decoder gives them back to the pool. */
    private final HashSet<ScreennailTile> mAbandonedTiles = new HashSet<ScreennailTile>();
    private Future<Void> mTileDecoder;

    private Model mModel;
    private GalleryRegionDecoder mDecoder;
    private int mImageWidth;
    private int mImageHeight;
    private int mLevelCount;

    private int mCenterX;
    private int mCenterY;
    private float mScale;
    private int mRotation;

    private final Rect mTileRange = new Rect();
    private int mTileLevel = -1;
    private final RectF mSource = new RectF();
    private final RectF mTarget = new RectF();

    public TileImageView(GalleryContext context) {
        mThreadPool = context.getThreadPool();
        mTileUploader = new TileUploader<ScreennailTile>(mUploadQueue, this, UPLOAD_LIMIT);
        mTileUploader.setListener(new TileUploader.TileUploaderListener() {
            @Override
            public void onUploaded() {
                invalidate();
            }
        });
    }

    public void setModel(Model model) {
        mModel = model;
        notifyModelInvalidated();
    }

    /** Called when the model shows another image, or the same image got its decoder. */
    public void notifyModelInvalidated() {
        Model model = mModel;
        GalleryRegionDecoder decoder = (model == null) ? null : model.getRegionDecoder();
        int width = (model == null) ? 0 : model.getImageWidth();
        int height = (model == null) ? 0 : model.getImageHeight();
        if (decoder != mDecoder || width != mImageWidth || height != mImageHeight) {
            freeTiles();
            mDecoder = decoder;
            mImageWidth = width;
            mImageHeight = height;
        }
        invalidate();
    }

    /**
     * Puts the image point (centerX, centerY) at the middle of the view, drawn at the given scale
     * and turned by rotation degrees. Returns false when nothing changed.
     */
    public boolean setPosition(int centerX, int centerY, float scale, int rotation) {
        if (mCenterX == centerX && mCenterY == centerY
                && mScale == scale && mRotation == rotation) {
            return false;
        }
        mCenterX = centerX;
        mCenterY = centerY;
        mScale = scale;
        mRotation = rotation;
        invalidate();
        return true;
    }

    /** Frees every tile, e.g. when the page pauses; they are decoded again when drawn. */
    public void freeTextures() {
        freeTiles();
    }

    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        Model model = mModel;
        if (model == null || mImageWidth <= 0 || mImageHeight <= 0 || mScale <= 0) return;

        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        if (mRotation != 0) canvas.rotate(mRotation, 0, 0, 1);

        ScreenNail screenNail = model.getScreenNail();
        if (screenNail != null) {
            screenNail.draw(canvas, Math.round(-mCenterX * mScale), Math.round(-mCenterY * mScale),
                    Math.round(mImageWidth * mScale), Math.round(mImageHeight * mScale));
            if (screenNail.isAnimating()) invalidate();
        }

        // read each frame: a large screen nail learns its level after it started loading
        mLevelCount = model.getLevelCount();
        int level = Utils.clamp(Utils.floorLog2(1f / mScale), 0, mLevelCount);
        if (mDecoder != null && level < mLevelCount) {
            updateTiles(level);
            drawTiles(canvas);
        } else if (mActiveTiles.size() > 0) {
            freeTiles();
        }
        canvas.restore();
    }

    /** Works out which tiles cover the view, drops the others and queues the missing ones. */
    private void updateTiles(int level) {
        boolean rotated = (mRotation % 180) != 0;
        int viewWidth = rotated ? getHeight() : getWidth();
        int viewHeight = rotated ? getWidth() : getHeight();
        int halfWidth = (int) Math.ceil(viewWidth / 2f / mScale);
        int halfHeight = (int) Math.ceil(viewHeight / 2f / mScale);
        int size = CONTENT_SIZE << level;
        int left = Math.max(0, (mCenterX - halfWidth) / size * size);
        int top = Math.max(0, (mCenterY - halfHeight) / size * size);
        int right = Math.min(mImageWidth, mCenterX + halfWidth);
        int bottom = Math.min(mImageHeight, mCenterY + halfHeight);
        if (level == mTileLevel && mTileRange.left == left && mTileRange.top == top
                && mTileRange.right == right && mTileRange.bottom == bottom) {
            return;
        }
        mTileLevel = level;
        mTileRange.set(left, top, right, bottom);

        synchronized (this) {
            for (int i = mActiveTiles.size() - 1; i >= 0; i--) {
                ScreennailTile tile = mActiveTiles.valueAt(i);
                if (tile.mLevel != level || tile.mX + size <= left || tile.mX >= right
                        || tile.mY + size <= top || tile.mY >= bottom) {
                    mActiveTiles.removeAt(i);
                    recycleTile(tile);
                }
            }
            for (int y = top; y < bottom; y += size) {
                for (int x = left; x < right; x += size) {
                    long key = makeTileKey(x, y, level);
                    if (mActiveTiles.get(key) != null) continue;
                    ScreennailTile tile = mTilePool.get();
                    if (tile != null) {
                        tile.update(x, y, level, mDecoder, mImageWidth, mImageHeight, mLevelCount);
                    } else {
                        tile = new ScreennailTile(x, y, level, mDecoder, mImageWidth,
                                mImageHeight, mLevelCount, mBitmapPool, null);
                    }
                    tile.setStateInQueue();
                    mActiveTiles.put(key, tile);
                    mDecodeQueue.push(tile);
                }
            }
            if (!mDecodeQueue.isEmpty() && mTileDecoder == null) {
                mTileDecoder = mThreadPool.submit(new TileDecoder());
            }
        }
    }

    private void drawTiles(GLCanvas canvas) {
        synchronized (this) {
            for (int i = 0, n = mActiveTiles.size(); i < n; i++) {
                ScreennailTile tile = mActiveTiles.valueAt(i);
                if (!tile.isUploaed()) continue;
                int scale = 1 << tile.mLevel;
                mSource.set(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE + tile.mContentWidth,
                        BORDER_SIZE + tile.mContentHeight);
                mTarget.set((tile.mX - mCenterX) * mScale, (tile.mY - mCenterY) * mScale,
                        (tile.mX + tile.mContentWidth * scale - mCenterX) * mScale,
                        (tile.mY + tile.mContentHeight * scale - mCenterY) * mScale);
                canvas.drawTexture(tile, mSource, mTarget);
            }
        }
    }

    private void queueForUpload(ScreennailTile tile) {
        synchronized (mUploadQueue) {
            mUploadQueue.push(tile);
        }
        if (mTileUploader.mActive.compareAndSet(false, true)) {
            GLRoot root = getGLRoot();
            if (root != null) {
                root.addOnGLIdleListener(mTileUploader);
            } else {
                mTileUploader.mActive.set(false);
            }
        }
    }

    private void recycleTile(ScreennailTile tile) {
        // A tile being decoded is given back by the decoder when it finishes.
        if (tile.onDecoding()) {
            mAbandonedTiles.add(tile);
            return;
        }
        mDecodeQueue.remove(tile);
        Bitmap bitmap = tile.mDecodedTile;
        tile.mDecodedTile = null;
        tile.onFreeBitmap(bitmap);
        mTilePool.add(tile);
    }

    private void freeTiles() {
        synchronized (this) {
            if (mTileDecoder != null) {
                mTileDecoder.cancel();
                mTileDecoder = null;
            }
            for (int i = 0, n = mActiveTiles.size(); i < n; i++) {
                recycleTile(mActiveTiles.valueAt(i));
            }
            mActiveTiles.clear();
            mDecodeQueue.clean();
            mTileRange.setEmpty();
            mTileLevel = -1;
        }
        synchronized (mUploadQueue) {
            mUploadQueue.clean();
        }
    }

    private static long makeTileKey(int x, int y, int level) {
        long result = x;
        result = (result << 16) | y;
        result = (result << 16) | level;
        return result;
    }

    private class TileDecoder implements ThreadPool.Job<Void> {
        @Override
        public Void run(ThreadPool.JobContext jc) {
            while (!jc.isCancelled()) {
                ScreennailTile tile;
                synchronized (TileImageView.this) {
                    tile = mDecodeQueue.pop();
                    if (tile == null) {
                        mTileDecoder = null;
                        return null;
                    }
                    tile.setStateOnDecoding();
                }
                boolean decoded = tile.decode();
                synchronized (TileImageView.this) {
                    if (mAbandonedTiles.remove(tile)) {
                        Bitmap bitmap = tile.mDecodedTile;
                        tile.mDecodedTile = null;
                        tile.onFreeBitmap(bitmap);
                        mTilePool.add(tile);
                        continue;
                    }
                }
                if (decoded) queueForUpload(tile);
            }
            return null;
        }
    }
}
