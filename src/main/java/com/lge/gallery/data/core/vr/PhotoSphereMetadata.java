package com.lge.gallery.data.core.vr;

import android.database.Cursor;

/**
 * Photo sphere (GPano) metadata of a panorama: the size of the full sphere image and the part of
 * it the file holds. is360 is set only for a complete set of values of an equirectangular image.
 */
public class PhotoSphereMetadata {
    static final String PROJECTION_EQUIRECTANGULAR = "equirectangular";

    // Columns of the image XMP table that loadFromCursor reads.
    private static final String COLUMN_PROJECTION_TYPE = "projection_type";
    private static final String COLUMN_FULL_PANO_WIDTH = "full_pano_width_pixels";
    private static final String COLUMN_FULL_PANO_HEIGHT = "full_pano_height_pixels";
    private static final String COLUMN_CROPPED_WIDTH = "cropped_area_image_width_pixels";
    private static final String COLUMN_CROPPED_HEIGHT = "cropped_area_image_height_pixels";
    private static final String COLUMN_CROPPED_LEFT = "cropped_area_left_pixels";
    private static final String COLUMN_CROPPED_TOP = "cropped_area_top_pixels";

    public boolean is360;
    public int fullPanoWidthPixels;
    public int fullPanoHeightPixels;
    public int croppedAreaImageWidthPixels;
    public int croppedAreaImageHeightPixels;
    public int croppedAreaLeft;
    public int croppedAreaTop;

    /**
     * Reads the values from the current row of an image XMP table cursor.
     */
    public void loadFromCursor(Cursor cursor) {
        fullPanoWidthPixels = getInt(cursor, COLUMN_FULL_PANO_WIDTH);
        fullPanoHeightPixels = getInt(cursor, COLUMN_FULL_PANO_HEIGHT);
        croppedAreaImageWidthPixels = getInt(cursor, COLUMN_CROPPED_WIDTH);
        croppedAreaImageHeightPixels = getInt(cursor, COLUMN_CROPPED_HEIGHT);
        croppedAreaLeft = getInt(cursor, COLUMN_CROPPED_LEFT);
        croppedAreaTop = getInt(cursor, COLUMN_CROPPED_TOP);
        int index = cursor.getColumnIndex(COLUMN_PROJECTION_TYPE);
        updateIs360(index < 0 ? null : cursor.getString(index));
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    /**
     * A sphere can be drawn only from an equirectangular image whose sizes are all known and whose
     * part lies inside the full image.
     */
    void updateIs360(String projectionType) {
        is360 = PROJECTION_EQUIRECTANGULAR.equals(projectionType)
                && fullPanoWidthPixels > 0 && fullPanoHeightPixels > 0
                && croppedAreaImageWidthPixels > 0 && croppedAreaImageHeightPixels > 0
                && croppedAreaLeft >= 0 && croppedAreaTop >= 0
                && croppedAreaLeft + croppedAreaImageWidthPixels <= fullPanoWidthPixels
                && croppedAreaTop + croppedAreaImageHeightPixels <= fullPanoHeightPixels;
    }
}
