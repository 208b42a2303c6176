/*
 * Contract for a bitmap effect processor: create and release an effect's resources, then sharpen
 * bitmaps.
 */
package com.lge.gallery.ui.filter;

import android.graphics.Bitmap;

public interface ImageProcessingManager {
    enum Effect {
        SHARPEN
    }

    void create(Effect effect);

    void release();

    void release(Effect effect);

    Bitmap getSharpenBitmap(Bitmap bitmap);
}
