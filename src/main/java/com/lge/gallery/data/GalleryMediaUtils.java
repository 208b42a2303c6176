package com.lge.gallery.data;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers for the intents the gallery is started with.
 */
public class GalleryMediaUtils {
    // Bits of DataManager.getTopSetPath's type.
    private static final int INCLUDE_IMAGE = 1;
    private static final int INCLUDE_VIDEO = 2;
    private static final int INCLUDE_LOCAL_ONLY = 4;

    /**
     * The media the intent asks for, as bits for DataManager.getTopSetPath: images, videos or
     * both by its type, kept to the device when it asks for local content only.
     */
    public static int determineTypeBits(Context context, Intent intent) {
        int typeBits;
        String type = intent.resolveType(context);
        if (type != null && (type.startsWith("image/")
                || type.equals("vnd.android.cursor.dir/image"))) {
            typeBits = INCLUDE_IMAGE;
        } else if (type != null && (type.startsWith("video/")
                || type.equals("vnd.android.cursor.dir/video"))) {
            typeBits = INCLUDE_VIDEO;
        } else {
            typeBits = INCLUDE_IMAGE | INCLUDE_VIDEO;
        }
        if (intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false)) {
            typeBits |= INCLUDE_LOCAL_ONLY;
        }
        return typeBits;
    }

    /**
     * The same path under another source: "/local/all/12" with "qtheater" gives
     * "/qtheater/all/12".
     */
    public static String getConvertedPathString(Path path, String prefix) {
        String[] segments = path.split();
        StringBuilder sb = new StringBuilder("/").append(prefix);
        for (int i = 1; i < segments.length; i++) {
            sb.append('/').append(segments[i]);
        }
        return sb.toString();
    }
}
