package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;

/**
 * The locked images or videos of one bucket, read from the provider's table of locked items (the
 * "locklocal" source's paths lead there).
 */
public class LocalLockedAlbum extends BucketIdBasedLocalAlbum {

    public LocalLockedAlbum(Path path, GalleryApp application, int bucketId, boolean isImage,
            String name, String directory, int count) {
        super(path, application, bucketId, isImage, name, directory, count);
    }

    /**
     * Locked items are not shared before they are unlocked.
     */
    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_INFO | SUPPORT_UNLOCK;
    }
}
