package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): an image for a
 * marker icon.
 */
public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The image, for the map that draws the marker. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
