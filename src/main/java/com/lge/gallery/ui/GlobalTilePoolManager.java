/*
 * Holds, as one lazily created shared instance, the thumbnail tile geometry and a single
 * BitmapPool of square tile bitmaps. Each bitmap's side is the content size plus the border on
 * both sides, and the pool's capacity depends on the content size.
 */
package com.lge.gallery.ui;

import com.lge.gallery.data.BitmapPool;
import com.lge.gallery.util.ThumbnailUtil;

public class GlobalTilePoolManager {

    private static final int TILE_BORDER = ThumbnailUtil.getTileBorder();
    private static final int BITMAP_POOL_SIZE_LARGE = 64;
    private static final int BITMAP_POOL_SIZE_SMALL = 32;

    private static GlobalTilePoolManager sInstance = null;

    private int mTileContentSize;
    private int mTileBitmapSize;
    private BitmapPool mTilePool;

    private GlobalTilePoolManager() {
        mTileContentSize = ThumbnailUtil.getTileSize();
        // A border on each side, for example 254 + 2 * 1 = 256 if the border were 1.
        mTileBitmapSize = mTileContentSize + (TILE_BORDER * 2);
        // Large tiles (254) get the bigger pool
        mTilePool = new BitmapPool(
                mTileBitmapSize, mTileBitmapSize,
                (mTileContentSize == 254) ?
                        BITMAP_POOL_SIZE_LARGE : BITMAP_POOL_SIZE_SMALL);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one pool.
     */
    public static synchronized GlobalTilePoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalTilePoolManager();
        }
        return sInstance;
    }

    public int getContentSize() {
        return mTileContentSize;
    }

    public int getTileBitmapSize() {
        return mTileBitmapSize;
    }

    public int getTileBorderSize() {
        return TILE_BORDER;
    }

    public BitmapPool getTilePool() {
        return mTilePool;
    }
}
