/*
 * Derives two display-dependent sizes from the screen's longer side: a large screennail edge and a
 * tile edge. initialize stores them in static fields, and the getters read those fields.
 */
package com.lge.gallery.util;

import android.util.DisplayMetrics;

public class ThumbnailUtil {
    public static final int TILE_SIZE_SMALL = 254;
    public static final int TILE_SIZE_LARGE = 510;
    public static final int TILE_BORDER = 1;

    private static final int HD_PIXELS = 1920;
    private static final int MIN_SCREENNAIL_SIZE = 800;
    private static final int MAX_SCREENNAIL_SIZE = 1280;
    private static final int INVALID_SIZE = 0;

    private static int sLargeScreenNailSize = INVALID_SIZE;
    private static int sTileSize = TILE_SIZE_LARGE;

    /**
     * A 1920x1080 screen gives a screennail of 1280 and a tile of 510. An 800x480 screen gives
     * 800, which is not above the minimum, so the screennail becomes 0 and the tile 254. Null
     * metrics keep the defaults of 0 and 510.
     */
    public static void initialize(DisplayMetrics metrics) {
        if (metrics == null) {
            return;
        }
        int maxScreenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        int size = Math.min(MAX_SCREENNAIL_SIZE, maxScreenSize);
        sLargeScreenNailSize = size > MIN_SCREENNAIL_SIZE ? size : INVALID_SIZE;

        sTileSize = maxScreenSize >= HD_PIXELS ? TILE_SIZE_LARGE : TILE_SIZE_SMALL;
    }

    public static int getLargeScreenNailSize() {
        return sLargeScreenNailSize;
    }

    public static final int getTileSize() {
        return sTileSize;
    }

    public static int getTileBorder() {
        return TILE_BORDER;
    }
}
