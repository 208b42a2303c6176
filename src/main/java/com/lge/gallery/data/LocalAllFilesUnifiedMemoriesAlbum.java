package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryApp;

import java.util.Comparator;

/**
 * All the local images and videos in one list, offered by the memories source; like the other
 * memories sets it is there only while the app may use memories.
 */
public class LocalAllFilesUnifiedMemoriesAlbum extends LocalAllFilesUnifiedAlbum {

    public LocalAllFilesUnifiedMemoriesAlbum(GalleryApp application, int id, Path path,
            Comparator<MediaItem> comparator, MediaSet[] mediaSets, String refreshString) {
        super(application, id, path, comparator, mediaSets, refreshString);
    }

    @Override
    public boolean isAvailable(Context context) {
        return MemoriesOperations.hasMemoriesPermission(context);
    }
}
