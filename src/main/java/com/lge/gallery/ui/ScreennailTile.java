package com.lge.gallery.ui;

import android.graphics.Bitmap;

import com.lge.gallery.data.BitmapPool;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.ui.filter.ImageProcessingManager;
import com.lge.gallery.util.ThumbnailUtil;

/**
 * One square of an image decoded at a sample level, with a border of neighbouring pixels on each
 * side so that filtering at the tile edges does not show seams. The texture holds
 * CONTENT_SIZE + 2 * BORDER_SIZE pixels; the content starts at BORDER_SIZE.
 */
public class ScreennailTile extends AbstractTile {
    private static final int CONTENT_SIZE = ThumbnailUtil.getTileSize();
    private static final int BORDER_SIZE = ThumbnailUtil.getTileBorder();

    /** Origin of the tile in full-image pixels. */
    int mX;
    int mY;
    int mLevel;
    /** Origin of the tile in pixels of its level (the full image shifted right by the level). */
    int mRealX;
    int mRealY;
    /** The part of the tile that lies inside the image, in pixels of its level. */
    int mContentWidth;
    int mContentHeight;
    /** The decoded bitmap waiting for its upload; null before decoding and after the upload. */
    volatile Bitmap mDecodedTile;

    private GalleryRegionDecoder mDecoder;
    private int mImageWidth;
    private int mImageHeight;
    private int mDefaultLevel;
    private final BitmapPool mBitmapPool;
    private final ImageProcessingManager mSharpenHelper;

    public ScreennailTile(int x, int y, int level, GalleryRegionDecoder decoder,
            int imageWidth, int imageHeight, int defaultLevel, BitmapPool bitmapPool,
            ImageProcessingManager sharpenHelper) {
        mBitmapPool = bitmapPool;
        mSharpenHelper = sharpenHelper;
        update(x, y, level, decoder, imageWidth, imageHeight, defaultLevel);
    }

    /** Points the tile at a new place, for reuse from the pool. */
    public void update(int x, int y, int level, GalleryRegionDecoder decoder,
            int imageWidth, int imageHeight, int defaultLevel) {
        mX = x;
        mY = y;
        mLevel = level;
        mDecoder = decoder;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mDefaultLevel = defaultLevel;
        mRealX = x >> level;
        mRealY = y >> level;
        mContentWidth = Math.min(CONTENT_SIZE, (imageWidth >> level) - mRealX);
        mContentHeight = Math.min(CONTENT_SIZE, (imageHeight >> level) - mRealY);
    }

    /**
     * Decodes the tile on the calling (decoder) thread. Tiles at the level that fits the screen are
     * sharpened, since they are the ones shown shrunk.
     */
    public boolean decode() {
        setStateOnDecoding();
        ImageProcessingManager sharpen = (mLevel == mDefaultLevel) ? mSharpenHelper : null;
        Bitmap bitmap = BitmapTileFactory.createTile(mDecoder, mImageWidth, mImageHeight,
                sharpen, mLevel, mX, mY, CONTENT_SIZE, BORDER_SIZE, mBitmapPool);
        mDecodedTile = bitmap;
        if (bitmap == null) {
            setStateDecodeFailed();
            return false;
        }
        setStateDecoded();
        return true;
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap = mDecodedTile;
        mDecodedTile = null;
        return bitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        if (mBitmapPool != null) {
            mBitmapPool.recycle(bitmap);
        } else {
            bitmap.recycle();
        }
    }
}
