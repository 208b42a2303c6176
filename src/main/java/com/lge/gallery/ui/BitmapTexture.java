package com.lge.gallery.ui;

import android.graphics.Bitmap;

/**
 * A texture of a bitmap that stays with its owner: the texture neither copies nor recycles it.
 * The rotation, in quarter turns, is kept for whoever draws the texture.
 */
public class BitmapTexture extends UploadedTexture {
    protected final Bitmap mContentBitmap;
    private final int mRotation;

    public BitmapTexture(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public BitmapTexture(Bitmap bitmap, int rotation) {
        mContentBitmap = bitmap;
        mRotation = rotation;
        setOpaque(!bitmap.hasAlpha());
    }

    @Override
    protected Bitmap onGetBitmap() {
        return mContentBitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        // The bitmap belongs to the caller.
    }

    public Bitmap getBitmap() {
        return mContentBitmap;
    }

    public int getRotation() {
        return mRotation;
    }
}
