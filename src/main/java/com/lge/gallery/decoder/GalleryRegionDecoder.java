package com.lge.gallery.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * Decodes rectangles of an image, in the manner of <code>BitmapRegionDecoder</code>.
 */
public interface GalleryRegionDecoder {
    Bitmap decodeRegion(Rect rect, BitmapFactory.Options options);

    int getWidth();

    int getHeight();

    void recycle();

    boolean isRecycled();

    /**
     * Whether decodeRegion honors <code>BitmapFactory.Options.inBitmap</code>.
     */
    boolean inBitmapSupported();
}
