/*
 * Selects a merged time-bucket album's items: images and videos whose date taken, formatted by the
 * album's date format, equals the album's key, with both the format and the key passed as bind
 * values.
 */
package com.lge.gallery.data;

import android.provider.MediaStore.Files.FileColumns;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.StorageStateManager;
import com.lge.gallery.util.TimestampConstants;

import java.util.Comparator;

public class LocalTimeBasedUnifiedAlbum extends LocalUnifiedAlbum {
    private static final String TIME_COND_PREFIX = "strftime(";
    private static final String TIME_COND_SUFIX = ", datetaken / 1000, 'unixepoch', 'localtime')";
    /**
     * Placeholders bind in mWhereArgs order: image type, video type, strftime format, key. With
     * bursts enabled, the ") GROUP BY bucket_id, (burst_id" tail is closed by the parentheses the
     * provider wraps around the selection.
     */
    private static final String WHERE = "(" + FileColumns.MEDIA_TYPE + " = ?"
    + " OR " + FileColumns.MEDIA_TYPE + " = ? ) AND " + TIME_COND_PREFIX + "?" + TIME_COND_SUFIX + " = ?"
    + (IS_LOCK_FIELD_EXIST ? " AND is_lock = 0" : "")
    + StorageStateManager.WHERE_FOR_LOCAL_STORAGE
    + (LGConfig.Feature.USE_BURSTSHOT ? ") GROUP BY bucket_id, (burst_id" : "");

    private String[] mWhereArgs;

    public LocalTimeBasedUnifiedAlbum(GalleryApp application, int installID, Path path, Comparator<MediaItem> comparator, MediaSet[] sources,
            String whereArg, TimestampConstants.DateFormat dateFormat) {
        super(application, installID, path, comparator, sources, null);
        mWhereArgs = new String[]{
                String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO), dateFormat.format, whereArg
        };
        mIsPreferredAlbum = false;
    }

    @Override
    protected String getWhere() {
        return WHERE;
    }

    @Override
    protected String[] getWhereArgs() {
        return mWhereArgs;
    }
}
