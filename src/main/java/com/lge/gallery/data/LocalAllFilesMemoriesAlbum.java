package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;

/**
 * All the local images or videos, offered by the memories source (to add items to a memory): the
 * items are the local ones, under the local item paths.
 */
public class LocalAllFilesMemoriesAlbum extends LocalAllFilesAlbum {

    public LocalAllFilesMemoriesAlbum(Path path, GalleryApp application, boolean isImage) {
        super(path, application, isImage);
    }

    @Override
    protected Path getItemPath(boolean isImage) {
        return isImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH;
    }
}
