package com.lge.gallery.ui;

import android.graphics.Bitmap;

import com.lge.gallery.data.MediaItem;

/**
 * A loaded cover bitmap and the cover it belongs to: the slot, the cover position in it and the
 * item shown (null for a cover made of several items).
 */
public class LoadedData {
    public Bitmap bitmap;
    public int slotIndex;
    public int position;
    public MediaItem mediaItem;
}
