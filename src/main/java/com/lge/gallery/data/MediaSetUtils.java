/*
 * Static helpers for media sets: bucket lookups for the camera, front and download albums, a name
 * ordering for sets, string splicing that adds an extra top-level source to a set path, and
 * builders for burst, image and video item paths. The bucket lookups delegate to LocalBucketData,
 * SortingOrderManager and StorageStateManager, using the given Context.
 */
package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.LocalBucketData;
import com.lge.gallery.util.SortingOrderManager;
import com.lge.gallery.util.StorageStateManager;

import java.util.ArrayList;
import java.util.Comparator;

public class MediaSetUtils {

    public static final String MIMETYPE_JPEG = "image/jpeg";
    public static final String MIMETYPE_MP4 = "video/mp4";

    /**
     * These synchronized statics lock the MediaSetUtils class, so the three lookups run one at a
     * time across threads.
     */
    public static synchronized boolean isCameraAlbum(Context context, int bucketId) {
        return LocalBucketData.getInstance(context).isCameraAlbum(bucketId);
    }

    public static synchronized String getCameraAlbumName(Context context, int bucketId) {
        return LocalBucketData.getInstance(context).getLocalizedBucketName(context, bucketId, null);
    }

    public static synchronized ArrayList<Integer> getFrontBucketId(Context context) {
        SortingOrderManager soManager = SortingOrderManager.getInstance(context);
        // The SD-card camera setting is read on every call and passed through, so a change takes
        // effect on the next lookup.
        boolean isSaveCameraInSdcard = soManager.isSaveCameraInSdCard();
        return LocalBucketData.getInstance(context).getFrontBucketId(isSaveCameraInSdcard);
    }

    public static int getDownloadBucketId(Context context, boolean exteral) {
        String path = StorageStateManager.getStoragePath(context, exteral);
        // The storage path is joined to "download/" as it is, with no separator inserted between
        // them.
        return GalleryUtils.getBucketId(path + "download/");
    }

    public static final Comparator<MediaSet> NAME_COMPARATOR = new NameComparator();

    public static class NameComparator implements Comparator<MediaSet> {
        @Override
        public int compare(MediaSet set1, MediaSet set2) {
            // Names compare ignoring case, and the case-sensitive path string breaks ties, so sets
            // named "Camera" and "camera" still get a fixed order.
            int result = set1.getName().compareToIgnoreCase(set2.getName());
            if (result != 0) {
                return result;
            }
            return set1.getPath().toString().compareTo(set2.getPath().toString());
        }
    }

    public static String addTopSetPath(int flavor, String path, String addPath) {
        return addTopSetPath(flavor, path, addPath, false);
    }

    // flavor: 1 = image, 2 = video, 3 = all
    public static String addTopSetPath(int flavor, String path, String addPath, boolean prepend) {
        String result = path;

        // The comma is searched from "/local" onward, so commas earlier in the path are skipped.
        // Example: "/local/all,/x" with flavor 1 and addPath "cloud" gives localPos 0 and pos 10,
        // producing "/local/all,/cloud/image,/x"; with prepend the result is
        // "/cloud/image,/local/all,/x".
        int localPos = path.indexOf("/local");
        int pos = path.indexOf(",", localPos);
        String prevPath;
        String postPath;
        // Substrings are taken before the switch. With prepend, a path without "/local" throws
        // StringIndexOutOfBoundsException. When appending, a path with no comma at or after
        // "/local" throws it too, even for an unknown flavor.
        if (prepend) {
            prevPath = path.substring(0, localPos);
            postPath = path.substring(localPos, path.length());
            switch (flavor) {
                case 1:
                    return prevPath + "/" + addPath + "/image," + postPath;

                case 2:
                    return prevPath + "/" + addPath + "/video," + postPath;

                case 3:
                    return prevPath + "/" + addPath + "/all," + postPath;
            }
        } else {
            prevPath = path.substring(0, pos);
            postPath = path.substring(pos, path.length());
            switch (flavor) {
                case 1:
                    return prevPath + ",/" + addPath + "/image" + postPath;

                case 2:
                    return prevPath + ",/" + addPath + "/video" + postPath;

                case 3:
                    return prevPath + ",/" + addPath + "/all" + postPath;
            }
        }
        // Reached only for flavors other than 1, 2 and 3, and returns the path unchanged.
        return result;
    }

    /**
     * Moves array[j] to index i and shifts i..j-1 one step right, which requires i <= j; for
     * example, [a,b,c,d] with i=1 and j=3 becomes [a,d,b,c].
     */
    public static <T> void circularShiftRight(T[] array, int i, int j) {
        T temp = array[j];
        for (int k = j; k > i; k--) {
            array[k] = array[k - 1];
        }
        array[i] = temp;
    }

    public static Path getBurstUnitItemPath(String burstGroupId) {
        // The burst form is the image item path for the same key with "/burst" appended.
        return Path.fromString("/" + burstGroupId + "/image/item" + "/burst");
    }

    public static Path getImageItemPath(String burstGroupId) {
        return Path.fromString("/" + burstGroupId + "/image/item");
    }

    public static Path getVideoItemPath(String uniqueKey) {
        return Path.fromString("/" + uniqueKey + "/video/item");
    }

}
