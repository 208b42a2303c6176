package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.StorageStateManager;

/**
 * The local images or videos of a collection: the shots of a camera mode or of a family of modes
 * (LocalAlbumUtils.getCollectionName), by the collection id given as the bucket id.
 */
public class CollectionLocalAlbum extends AbstractLocalAlbum {
    private final String mWhere;
    private final String[] mWhereArgs;

    public CollectionLocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage,
            String name, String directory, int count) {
        super(path, application, isImage, name, directory, count);
        mBucketId = bucketId;

        int[] modes = LocalAlbumUtils.getCollectionCameraModes(bucketId);
        StringBuilder where = new StringBuilder("camera_mode IN (");
        mWhereArgs = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            mWhereArgs[i] = String.valueOf(modes[i]);
        }
        where.append(")");
        // The burst shot collection holds the frames of burst shots.
        if (bucketId == -2) {
            where.append(" AND burst_id IS NOT NULL");
        }
        mWhere = where.append(" AND ").append(StorageStateManager.getStorageTypeBaseFilter())
                .toString();
    }

    @Override
    protected boolean isHiddenAlbumFilteredOut() {
        return false;
    }

    @Override
    protected String getWhereStatement(boolean isImage) {
        return mWhere;
    }

    @Override
    protected String[] getWhereArgurments(boolean isImage) {
        return mWhereArgs;
    }
}
