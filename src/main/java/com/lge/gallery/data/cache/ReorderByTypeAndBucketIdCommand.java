/*
 * Reorders the pending caching jobs in place using three keys in turn: media type, then album,
 * then the general rule.
 */
package com.lge.gallery.data.cache;

import com.lge.gallery.data.ImageCacheRequestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Puts the wanted media type first, then within each type the items of one album, then the
 * newest taken.
 */
public class ReorderByTypeAndBucketIdCommand extends AbstractCacheCommand {
    private final int mBucketId;
    /**
     * Passed to CompareUtil.compareByMediaType to choose which media type leads.
     */
    private final boolean mIsImageFirst;

    public ReorderByTypeAndBucketIdCommand(ArrayList<ImageCacheRequestInfo> jobPool,
            int bucketId, boolean isImageFirst) {
        super(jobPool);
        mBucketId = bucketId;
        mIsImageFirst = isImageFirst;
    }

    @Override
    protected void executeInternal() {
        // The sort is stable and changes the pool passed to the constructor in place.
        Collections.sort(mJobPool, new Comparator<ImageCacheRequestInfo>() {
            @Override
            public int compare(ImageCacheRequestInfo obj1, ImageCacheRequestInfo obj2) {
                // Each later key is consulted only when every earlier key ties, so the album test
                // orders only jobs whose media types compare equal.
                int result = CompareUtil.compareByMediaType(mIsImageFirst, obj1, obj2);
                if (result == 0) {
                    result = CompareUtil.compareBucketId(mBucketId, obj1, obj2);
                }
                return result != 0 ? result : CompareUtil.compareByGeneralRule(obj1, obj2);
            }
        });
    }

    @Override
    protected String getCommandName() {
        return "TYPE_AND_BUCKET_ID";
    }
}
