/*
 * Gives the parent album class a selection of the rows whose favorite column is 1, on the storages
 * the base filter allows, the same for images and for videos.
 */
package com.lge.gallery.data;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.StorageStateManager;

/**
 * The local images or videos the user marked as favourites.
 */
public class LocalFavoriteAlbum extends AbstractNonBucketIdBasedLocalAlbum {
    /**
     * LocalImage.updateFavorite writes 1 or 0 into this column; the filter string is built once,
     * when the class loads.
     */
    private static final String WHERE = LocalMediaProjection.KEY_FAVORITE + " = ? AND "
            + StorageStateManager.getStorageTypeBaseFilter();
    private static final String[] WHERE_ARGS = {"1"};

    public LocalFavoriteAlbum(Path path, GalleryApp application, boolean isImage) {
        super(path, application, isImage,
                application.getResources().getString(R.string.favorites));
    }

    @Override
    protected String getWhereStatement(boolean isImage) {
        return WHERE;
    }

    @Override
    protected String[] getWhereArgurments(boolean isImage) {
        return WHERE_ARGS;
    }
}
