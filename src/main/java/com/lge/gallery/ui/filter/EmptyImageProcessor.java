/*
 * A no-op ImageProcessingManager: create and release do nothing, and getSharpenBitmap returns its
 * input bitmap unchanged.
 */
package com.lge.gallery.ui.filter;

import android.graphics.Bitmap;

public class EmptyImageProcessor implements ImageProcessingManager {
    public void create(Effect effect) {
    }

    public void release(Effect effect) {
    }

    public void release() {
    }

    public Bitmap getSharpenBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
