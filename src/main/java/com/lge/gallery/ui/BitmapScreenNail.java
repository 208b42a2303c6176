/*
 * Wraps one bitmap in a BitmapTexture made at construction and draws it either scaled into a
 * rectangle or from a source rectangle to a destination rectangle. getWidth and getHeight always
 * report the bitmap's own pixel size, while the image size starts equal to it but can be replaced
 * through setImageSize, so the two pairs can differ. After recycle the texture reference is
 * dropped, both draw methods do nothing and isLoaded returns false; nothing in the class makes a
 * new texture.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * A screen nail made of one bitmap, drawn scaled to the place the photo view gives it.
 */
public class BitmapScreenNail implements ScreenNail {
    private final Bitmap mBitmap;
    private BitmapTexture mTexture;
    private int mImageWidth;
    private int mImageHeight;

    public BitmapScreenNail(Bitmap bitmap) {
        mBitmap = bitmap;
        mTexture = new BitmapTexture(bitmap);
        // Only the starting value; setImageSize may overwrite these later, but getWidth and
        // getHeight keep reading the bitmap itself.
        mImageWidth = bitmap.getWidth();
        mImageHeight = bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public int getWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        if (mTexture != null) {
            mTexture.draw(canvas, x, y, width, height);
        }
    }

    @Override
    public void draw(GLCanvas canvas, RectF source, RectF dest) {
        if (mTexture != null) {
            canvas.drawTexture(mTexture, source, dest);
        }
    }

    @Override
    public void noDraw() {
        // the texture is kept for the next frame
    }

    @Override
    public void recycle() {
        // Releases only the texture; Bitmap.recycle is never called here, so the bitmap returned
        // by getBitmap stays usable by its owner.
        if (mTexture != null) {
            mTexture.recycle();
            mTexture = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mTexture != null;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public boolean isAnimationNotStarted() {
        return false;
    }

    @Override
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    @Override
    public void setDataVersion(long version) {
        // a bitmap nail is replaced, not updated, when the item changes
    }

    @Override
    public int getLevel() {
        return 0;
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
