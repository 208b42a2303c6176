package com.lge.gallery.data;

import android.net.Uri;

/**
 * The media provider's table of the XMP panorama data of images, one row per image_id.
 */
public class ImageXmpTable {
    public static final Uri URI = Uri.parse("content://media/external/images/xmp");

    public static final String[] FULL_PROJECTION = {
            "image_id",
            "projection_type",
            "full_pano_width_pixels",
            "full_pano_height_pixels",
            "cropped_area_image_width_pixels",
            "cropped_area_image_height_pixels",
            "cropped_area_left_pixels",
            "cropped_area_top_pixels"
    };
}
