/*
 * Computes the bucket id of the guest album by adding DCIM and the album folder to the chosen
 * storage path and passing that path to GalleryUtils.getBucketId.
 */
package com.lge.gallery.util;

import android.content.Context;

public class GuestSetUtils {
    public static final String GUEST_MODE_PATH = "/local/guestmode";

    public static int getGuestModeBucketId(Context context, boolean external) {
        String cameraPath = StorageStateManager.getStoragePath(context, external);
        String albumName = cameraPath + "DCIM" + "/Guest Album";
        int bucketId = GalleryUtils.getBucketId(albumName);
        return bucketId;
    }
}
