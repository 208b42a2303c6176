/*
 * Draws a Drawable into the canvas texture's bitmap, stretched to the texture's full width and
 * height.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A texture of a Drawable drawn at the texture's size.
 */
public class DrawableTexture extends CanvasTexture {
    protected final Drawable mDrawable;

    public DrawableTexture(Drawable drawable, int width, int height) {
        super(width, height);
        mDrawable = drawable;
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        // Bounds are set on every draw, so the drawable always fills 0..mWidth by 0..mHeight.
        mDrawable.setBounds(0, 0, mWidth, mHeight);
        mDrawable.draw(canvas);
    }
}
