package com.lge.gallery.data;

import android.provider.MediaStore.Files.FileColumns;

import com.lge.gallery.LGConfig;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.AllFolderManager;
import com.lge.gallery.util.StorageStateManager;

import java.util.Comparator;

/**
 * All the local images and videos on the device's storages in one list, read from the files
 * table, without the items of the albums the user hid.
 */
public class LocalAllFilesUnifiedAlbum extends LocalUnifiedAlbum {
    /**
     * With burst shots, the text closes the provider's parenthesis early to group each burst
     * into one row; the provider's ")" closes "(burst_id".
     */
    private static final String GROUP_BY = LGConfig.Feature.USE_BURSTSHOT
            ? ") GROUP BY bucket_id, (burst_id" : "";

    public LocalAllFilesUnifiedAlbum(GalleryApp application, int id, Path path,
            Comparator<MediaItem> comparator, MediaSet[] mediaSets, String refreshString) {
        super(application, id, path, comparator, mediaSets, refreshString);
    }

    @Override
    protected String getWhere() {
        StringBuilder where = new StringBuilder("(" + FileColumns.MEDIA_TYPE + " = ? OR "
                + FileColumns.MEDIA_TYPE + " = ?) AND ")
                .append(StorageStateManager.getStorageTypeBaseFilter());
        if (IS_LOCK_FIELD_EXIST) {
            where.append(" AND is_lock = 0");
        }
        String hiddenFilter = AllFolderManager.getAllfolderQueryString();
        if (hiddenFilter != null) {
            where.append(" AND ").append(hiddenFilter);
        }
        return where.append(GROUP_BY).toString();
    }

    @Override
    protected String[] getWhereArgs() {
        return new String[] {
                String.valueOf(FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)
        };
    }
}
