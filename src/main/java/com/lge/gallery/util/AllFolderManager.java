/*
 * Keeps a process-wide SQL selection that excludes hidden media buckets, and checks MediaStore for
 * local images or videos. A lazily created singleton holds the clause, and all access to it goes
 * through one static lock. updateAllfolderQueryString creates the singleton before building the
 * clause, because makeAllfolderQueryString dereferences it. Readers get null until a clause
 * exists. hasLocalSource applies the clause only when showAllFolder is true.
 */
package com.lge.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

public class AllFolderManager {
    private static final String TAG = "ShowAllFolderManager";
    /**
     * Guards both the singleton reference and its clause field.
     */
    private static final Object lock = new Object();
    private static AllFolderManager mManager = null;
    private String mAllfolderQueryString = null;

    private AllFolderManager() {

    }

    private AllFolderManager(Context context) {

    }

    public static AllFolderManager getInstance(Context context) {
        synchronized (lock) {
            if (mManager == null) {
                mManager = new AllFolderManager(context);
            }
            Log.i(TAG, "ShowAllFolderManager:getInstance.");
            return mManager;
        }
    }

    /**
     * Each query asks for one row through the limit parameter; images are checked first, and
     * videos only when no image matched.
     */
    public static boolean hasLocalSource(Context context, boolean showAllFolder) {
        Uri contentUriImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", "1").build();
        Uri contentUriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", "1").build();
        Cursor image = null;
        Cursor video = null;
        ContentResolver cs = context.getContentResolver();
        // A null selection leaves the query unfiltered.
        String where = showAllFolder ? AllFolderManager.getAllfolderQueryString() : null;
        try {
            image = cs.query(contentUriImage, MediaConstants.BUCKET_PROJECTION_IMAGES, where,
                    null, null);
            if (image != null && image.getCount() > 0) {
                return true;
            }
            video = cs.query(contentUriVideo, MediaConstants.BUCKET_PROJECTION_VIDEOS, where, null,
                    null);
            if (video != null && video.getCount() > 0) {
                return true;
            }
        } catch (Exception ex) {
            // A failed query counts as no local source.
        } finally {
            if (image != null) {
                image.close();
            }
            if (video != null) {
                video.close();
            }
        }
        return false;
    }

    /**
     * Builds the clause from the buckets of the albums the user hid.
     */
    public static void updateAllfolderQueryString(Context context) {
        // Ensures mManager exists, since makeAllfolderQueryString uses it without a null check.
        getInstance(context);
        makeAllfolderQueryString(ShowHideModeManager.getInstance(context).getHideBucketList());
    }

    public static void makeAllfolderQueryString(ArrayList<Integer> allfolderIDs) {
        synchronized (lock) {
            AllFolderManager mgr = mManager;
            // An empty list yields a null clause, which means no bucket filtering.
            if (allfolderIDs.isEmpty()) {
                mgr.mAllfolderQueryString = null;
            } else {
                StringBuilder allfolderQueryString = new StringBuilder();
                allfolderQueryString.append("bucket_id NOT IN(");
                if (!allfolderIDs.isEmpty()) {
                    for (int i = 0; i < allfolderIDs.size(); i++) {
                        allfolderQueryString.append(allfolderIDs.get(i)).append(",");
                    }
                    // Drops the trailing comma, so IDs 3 and 7 give "bucket_id NOT IN(3,7)".
                    allfolderQueryString.setLength(allfolderQueryString.length() - 1);
                    allfolderQueryString.append(")");
                }
                mgr.mAllfolderQueryString = allfolderQueryString.toString();
            }
        }
    }

    /**
     * Null either before getInstance has run or when no buckets are hidden.
     */
    public static String getAllfolderQueryString() {
        synchronized (lock) {
            if (mManager == null) {
                return null;
            }
            return mManager.mAllfolderQueryString;
        }
    }
}
