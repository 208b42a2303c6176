/*
 * Reorders the pending caching jobs in place so that one album's items come first, with the
 * general rule deciding the order within each part.
 */
package com.lge.gallery.data.cache;

import com.lge.gallery.data.ImageCacheRequestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Puts the items of one album first, each part newest taken first.
 */
public class ReorderByBucketIdCommand extends AbstractCacheCommand {
    private final int mBucketId;

    public ReorderByBucketIdCommand(ArrayList<ImageCacheRequestInfo> jobPool, int bucketId) {
        super(jobPool);
        mBucketId = bucketId;
    }

    @Override
    protected void executeInternal() {
        // Collections.sort is stable, so jobs that compare equal keep their queue order; the sort
        // changes the pool that was passed to the constructor.
        Collections.sort(mJobPool, new Comparator<ImageCacheRequestInfo>() {
            @Override
            public int compare(ImageCacheRequestInfo obj1, ImageCacheRequestInfo obj2) {
                int result = CompareUtil.compareBucketId(mBucketId, obj1, obj2);
                // Only a tie in the album test falls through to the general rule.
                return result != 0 ? result : CompareUtil.compareByGeneralRule(obj1, obj2);
            }
        });
    }

    @Override
    protected String getCommandName() {
        return "BUCKET_ID";
    }
}
