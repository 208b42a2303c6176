/*
 * Pairs a decoded bitmap with its place in a tile grid, its pixel size and the level it was
 * decoded at. The providers shown pass grid indices as the offsets and the sample size as the
 * level, using 1 for an undivided bitmap.
 */
package com.lge.gallery.vr.viewer.data;

import android.graphics.Bitmap;

public class Tile {
    private Bitmap mBitmap;
    private int mHorizontalOffset;
    private int mVerticalOffset;
    private int mWidth;
    private int mHeight;
    private int mLevel;

    public Tile(Bitmap bitmap, int horizontalOffset, int verticalOffset, int width, int height,
                int level) {
        mBitmap = bitmap;
        mHorizontalOffset = horizontalOffset;
        mVerticalOffset = verticalOffset;
        mWidth = width;
        mHeight = height;
        mLevel = level;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getHorizontalOffset() {
        return mHorizontalOffset;
    }

    public int getVerticalOffset() {
        return mVerticalOffset;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getLevel() {
        return mLevel;
    }
}
