/*
 * Chooses a GIF decoder once per process. The static block checks whether the LGMovie class can be
 * loaded, and decodeStream uses LGGifMovie when it can and NativeGifMovie otherwise.
 */
package com.lge.gallery.sys;

import android.util.Log;

import java.io.InputStream;

public class GifMovie {
    private static final String TAG = "GifMovie";

    private static final String LGMOVIE_CLASS_NAME = "com.lge.media.LGMovie";
    private static final boolean LGMOVIE_ENABLED;

    static {
        boolean enabled = true;
        try {
            Class.forName(LGMOVIE_CLASS_NAME);
            Log.i(TAG, LGMOVIE_CLASS_NAME + " is supported");
        } catch (Exception e) {
            enabled = false;
            Log.i(TAG, LGMOVIE_CLASS_NAME + " is not supported");
        }
        LGMOVIE_ENABLED = enabled;
    }

    public static GifPlay decodeStream(InputStream is) {
        // On the LGGifMovie path a failed decode returns null, so callers must check the result.
        return LGMOVIE_ENABLED ? LGGifMovie.decodeStream(is) : NativeGifMovie.decodeStream(is);
    }
}
