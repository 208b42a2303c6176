/*
 * Bucket-id-based local album whose image and video items resolve under the fixed otg item paths,
 * reporting source type 7.
 */
package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;

public class LocalOtgAlbum extends BucketIdBasedLocalAlbum {

    private static final Path IMAGE_ITEM_PATH = Path.fromString("/otg/image/item");
    private static final Path VIDEO_ITEM_PATH = Path.fromString("/otg/video/item");

    public LocalOtgAlbum(Path path, GalleryApp application, int bucketId,
            boolean isImage, String name, String directory, int count) {
        super(path, application, bucketId, isImage, name, directory, count);
    }

    @Override
    protected Path getItemPath(boolean isImage) {
        // Chooses between the image and video item path by the isImage flag.
        return isImage ? IMAGE_ITEM_PATH: VIDEO_ITEM_PATH;
    }

    @Override
    public int getSourceType() {
        return 7;
    }
}
