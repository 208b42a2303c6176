/*
 * Plain holder for a thumbnail bitmap and its orientation.
 */
package com.lge.gallery.instantview;

import android.graphics.Bitmap;

public class SimpleThumbnailData {
    public int orientation;
    public Bitmap bitmap;
}
