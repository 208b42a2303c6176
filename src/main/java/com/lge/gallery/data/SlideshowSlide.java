package com.lge.gallery.data;

import android.graphics.Bitmap;

/**
 * One slide a SlideshowModel hands out: the item, its position in the slideshow's source and the
 * decoded bitmap to show.
 */
public class SlideshowSlide {
    public final MediaItem item;
    public final int index;
    public final Bitmap bitmap;

    public SlideshowSlide(MediaItem item, int index, Bitmap bitmap) {
        this.item = item;
        this.index = index;
        this.bitmap = bitmap;
    }
}
