/*
 * Debug helper that logs the path, bucket id, file and kind of each queued cache request.
 */
package com.lge.gallery.data.cache;

import android.util.Log;

import com.lge.gallery.data.ImageCacheRequestInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class CommonUtils {
    private static final String TAG = "CacheManagerUtils";

    /**
     * A count of 0 logs every entry; otherwise logging stops after count entries, so 3 logs the
     * first three.
     */
    public static void dump(ArrayList<ImageCacheRequestInfo> jobQueue, int count) {
        Iterator<ImageCacheRequestInfo> iterator = jobQueue.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            ImageCacheRequestInfo info = iterator.next();
            Log.d(TAG, "Path = " + info.getPath()
                    + ", bucketId = " + info.getBucketId()
                    + ", file = " + info.getFilePath()
                    + ", isImage = " + info.isImage());
            i++;
            if (count != 0 && i >= count) {
                break;
            }
        }
    }
}
