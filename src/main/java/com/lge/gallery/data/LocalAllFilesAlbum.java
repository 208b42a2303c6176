/*
 * Gives the parent album class a selection made of only the storage base filter, with no
 * arguments. The album therefore holds every image or video, of the kind isImage chooses, on the
 * storages that filter allows, under the all-files label.
 */
package com.lge.gallery.data;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.StorageStateManager;

/**
 * All the local images or videos on the device's storages.
 */
public class LocalAllFilesAlbum extends AbstractNonBucketIdBasedLocalAlbum {
    private static final String[] NO_ARGS = new String[0];

    public LocalAllFilesAlbum(Path path, GalleryApp application, boolean isImage) {
        super(path, application, isImage,
                application.getResources().getString(R.string.sp_all_files_NORMAL));
    }

    @Override
    protected String getWhereStatement(boolean isImage) {
        return StorageStateManager.getStorageTypeBaseFilter();
    }

    @Override
    protected String[] getWhereArgurments(boolean isImage) {
        return NO_ARGS;
    }
}
