package com.lge.gallery.data;

import android.graphics.Bitmap;

/**
 * Pool of ARGB_8888 bitmaps of one size (e.g. tiles), keeping at most poolLimit of them.
 */
public class BitmapPool extends ByteCountBitmapPool {
    public BitmapPool(int width, int height, int poolLimit) {
        super(width, height, Bitmap.Config.ARGB_8888, poolLimit);
    }

    /**
     * A pooled bitmap when one is free, else a new one of the pool's size.
     */
    public Bitmap getBitmap() {
        return get();
    }

    /**
     * Keeps the bitmap for reuse if it has the pool's size and the pool is not full.
     */
    public void recycle(Bitmap bitmap) {
        put(bitmap);
    }
}
