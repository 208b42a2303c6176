/*
 * Supplies the bitmap to upload by building a new transparent ARGB_8888 bitmap of the texture's
 * size on each request, wrapping it in a Canvas kept in mCanvas and letting the subclass's onDraw
 * paint it before upload. The bitmap is recycled once it is freed.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A texture whose content is drawn with an android.graphics.Canvas into a bitmap of its size.
 */
public abstract class CanvasTexture extends UploadedTexture {
    protected Canvas mCanvas;
    private final Bitmap.Config mConfig;

    public CanvasTexture(int width, int height) {
        mConfig = Bitmap.Config.ARGB_8888;
        setSize(width, height);
        setOpaque(false);
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, mConfig);
        mCanvas = new Canvas(bitmap);
        onDraw(mCanvas, bitmap);
        return bitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }

    protected abstract void onDraw(Canvas canvas, Bitmap backing);
}
