/*
 * Creates the gallery's InstantView, always a SingleThumbnailProvider bound to the given context.
 */
package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.instantview.InstantView;

public class SingleThumbnailerFactory {
    private static final boolean USE_SINGLE_INSTANT_VIEW = true;

    public static InstantView newInstance(Context context) {
        return new SingleThumbnailProvider(context);
    }
}
