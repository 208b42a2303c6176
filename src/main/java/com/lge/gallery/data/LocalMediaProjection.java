package com.lge.gallery.data;

import com.lge.gallery.LGConfig;

import java.util.HashMap;

/**
 * Columns of the media provider that local items are read from: MERGED_PROJECTION reads images
 * and videos together from the files table, and PROJECTION_INDEX_MAP gives the position of each
 * column in it. Items read their fields through such a map, so the same code reads rows of the
 * images, video and files tables.
 */
public class LocalMediaProjection {
    /**
     * DRM protection of the file: 0 none, 1 LG DRM, 2 DMB.
     */
    public static final String KEY_PROTECTION = "is_protected";

    static final String KEY_BURST_ID = "burst_id";
    static final String KEY_CAMERA_MODE = "camera_mode";
    static final String KEY_FAVORITE = "is_favorite";

    /**
     * Number of frames of a burst shot in a query grouped by burst_id. The grouping is only added
     * when burst shots are used; without it an aggregate would fold all rows into one, so the
     * column then reads a plain 0.
     */
    static final String KEY_BURST_COUNT = LGConfig.Feature.USE_BURSTSHOT ? "count(*)" : "0";

    public static final String[] MERGED_PROJECTION = {
            "_id",                  // 0
            "title",                // 1
            "mime_type",            // 2
            "latitude",             // 3
            "longitude",            // 4
            "datetaken",            // 5
            "date_added",           // 6
            "date_modified",        // 7
            "_data",                // 8
            "orientation",          // 9
            "bucket_id",            // 10
            "_size",                // 11
            "width",                // 12
            "height",               // 13
            "duration",             // 14
            "media_type",           // 15
            KEY_PROTECTION,         // 16
            KEY_BURST_ID,           // 17
            KEY_CAMERA_MODE,        // 18
            KEY_FAVORITE,           // 19
            KEY_BURST_COUNT         // 20
    };

    public static final HashMap<String, Integer> PROJECTION_INDEX_MAP =
            createIndexMap(MERGED_PROJECTION);

    /**
     * Maps each column of the projection to its position.
     */
    static HashMap<String, Integer> createIndexMap(String[] projection) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < projection.length; i++) {
            map.put(projection[i], i);
        }
        return map;
    }
}
