/*
 * Draws a drawable at any requested size by caching one DrawableTexture per width and height. draw
 * builds missing sizes through findInstance, and recycles any entry the cache reports as just
 * removed. The cache is cleared when the texture is drawn on a new canvas, and recycle frees every
 * cached size along with the base texture.
 */
package com.lge.gallery.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

public class ResizableTexture extends DrawableTexture {
    private static final String TAG = "ResizableTexture";
    private NinePatchTexture.MyCacheMap<Long, DrawableTexture> mInstanceCache =
            new NinePatchTexture.MyCacheMap<Long, DrawableTexture>();

    public ResizableTexture(Drawable drawable) {
        super(drawable, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
    }

    private DrawableTexture findInstance(GLCanvas canvas, int width, int height) {
        // Packs the width into the high 32 bits and the height into the low 32 bits, so 48x200
        // gives the key (48 << 32) | 200.
        long key = ((long) width) << 32 | height;
        DrawableTexture texture = mInstanceCache.get(key);
        if (texture == null) {
            texture = new DrawableTexture(mDrawable, width, height);
            mInstanceCache.put(key, texture);
            // Any texture that getJustRemoved reports after the put is recycled here.
            DrawableTexture removed = mInstanceCache.getJustRemoved();
            if (removed != null) {
                removed.recycle();
            }
        }
        return texture;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        if (mCanvasRef != canvas) {
            // If the base texture is not tied to this canvas, the cached sized copies are
            // dropped and rebuilt.
            mInstanceCache.clear();
            setAssociatedCanvas(canvas);
        }
        // A zero width or height has nothing to draw, so no cache entry is made for it.
        if (width == 0 || height == 0) return;

        DrawableTexture texture = findInstance(canvas, width, height);
        if (texture != null) {
            texture.draw(canvas, x, y);
        } else {
            Log.d(TAG, "fail to draw : texture is null");
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Each cached size owns its own texture, so each one is recycled before the cache is
        // emptied.
        for (DrawableTexture item : mInstanceCache.values()) {
            item.recycle();
        }
        mInstanceCache.clear();
    }
}
