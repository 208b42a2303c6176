/*
 * Comparison pieces for ordering cache requests; each returns a negative value when obj1 should
 * come first and 0 when its rule cannot tell the two apart, so callers can chain them.
 */
package com.lge.gallery.data.cache;

import com.lge.gallery.data.ImageCacheRequestInfo;

public class CompareUtil {
    public static int compareByMediaType(boolean isImageFirst, ImageCacheRequestInfo obj1, ImageCacheRequestInfo obj2) {
        if (isImageFirst) {
            if (obj1.isImage() && !obj2.isImage()) {
                return -1;
            } else if (!obj1.isImage() && obj2.isImage()) {
                return 1;
            }
        } else {
            if (obj1.isImage() && !obj2.isImage()) {
                return 1;
            } else if (!obj1.isImage() && obj2.isImage()) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Requests in albumId come before all others; two requests both inside or both outside it tie.
     */
    public static int compareBucketId(int albumId, ImageCacheRequestInfo obj1, ImageCacheRequestInfo obj2) {
        int bucketId1 = obj1.getBucketId();
        int bucketId2 = obj2.getBucketId();
        if (bucketId1 == albumId && bucketId2 != albumId) {
            return -1;
        } else if (bucketId1 != albumId && bucketId2 == albumId) {
            return 1;
        }
        return 0;
    }

    /**
     * Newer taken time comes first: dates 5 and 9 give a diff of 4 and a result of 1, putting obj2
     * first; equal dates fall back to the higher id first.
     */
    public static int compareByGeneralRule(ImageCacheRequestInfo obj1, ImageCacheRequestInfo obj2) {
        long diff = obj2.getDateInMs() - obj1.getDateInMs();
        if (diff != 0) {
            return diff > 0 ? 1 : -1;
        }
        return obj2.getId() - obj1.getId();
    }
}
