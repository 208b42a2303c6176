package com.lge.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Names of local albums: a bucket is named by its folder, a collection by the camera modes it
 * gathers.
 */
public class LocalAlbumUtils {
    private static final String TAG = "LocalAlbumUtils";

    private static final String[] PROJECTION_BUCKET_NAME = {"bucket_display_name"};

    /**
     * Collections gather the shots of one camera mode or, with a negative id, of a family of
     * modes: -1 multi-view, -2 burst shots, -3 360 panoramas, -4 pop-out shots.
     */
    private static final int[][] COLLECTION_CAMERA_MODES = {
            {-1, 2, 13},
            {-3, 100, 101},
            {-4, 3, 14, 15},
    };

    // The labels of the camera modes as the camera shows them; no string resource of the app
    // names them.
    private static final String[][] COLLECTION_NAMES = {
            {"-1", "Multi-view"},
            {"-2", "Burst shot"},
            {"-3", "360 panorama"},
            {"-4", "Pop-out"},
            {"1", "Panorama"},
            {"10", "Snap movie"},
            {"11", "Time-lapse"},
            {"12", "Slo-mo"},
    };

    /**
     * The name of the bucket's folder, "" when it has no item.
     */
    public static String getBucketName(ContentResolver resolver, int bucketId) {
        return getBucketName(resolver, MediaStore.Files.getContentUri("external"), bucketId);
    }

    /**
     * Like getBucketName(resolver, bucketId), reading the table of the path's source (the locked
     * items for the "locklocal" source).
     */
    public static String getBucketName(ContentResolver resolver, int bucketId, Path path) {
        String[] segments = path.split();
        boolean isVideo = segments.length > 1 && segments[1].startsWith("video");
        return getBucketName(resolver, LocalImage.getBaseUri(path, !isVideo), bucketId);
    }

    private static String getBucketName(ContentResolver resolver, Uri baseUri, int bucketId) {
        Uri uri = baseUri.buildUpon().appendQueryParameter("limit", "1").build();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, PROJECTION_BUCKET_NAME, "bucket_id = ?",
                    new String[] {String.valueOf(bucketId)}, null);
            if (cursor == null) {
                Log.w(TAG, "query fail: " + uri);
                return "";
            }
            return cursor.moveToNext() ? cursor.getString(0) : "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The label of a collection.
     */
    public static String getCollectionName(Context context, int collectionId) {
        String id = String.valueOf(collectionId);
        for (String[] name : COLLECTION_NAMES) {
            if (name[0].equals(id)) {
                return name[1];
            }
        }
        return id;
    }

    /**
     * The camera modes a collection gathers: its own mode, or those of its family. The burst
     * shot collection (-2) takes the plain shots (mode 0) that belong to a burst.
     */
    static int[] getCollectionCameraModes(int collectionId) {
        for (int[] modes : COLLECTION_CAMERA_MODES) {
            if (modes[0] == collectionId) {
                int[] result = new int[modes.length - 1];
                System.arraycopy(modes, 1, result, 0, result.length);
                return result;
            }
        }
        return new int[] {collectionId == -2 ? 0 : collectionId};
    }

    /**
     * The collection a camera mode belongs to; 0 for plain shots, which belong to none.
     */
    static int getCollectionId(int cameraMode) {
        for (int[] modes : COLLECTION_CAMERA_MODES) {
            for (int i = 1; i < modes.length; i++) {
                if (modes[i] == cameraMode) {
                    return modes[0];
                }
            }
        }
        return cameraMode;
    }
}
