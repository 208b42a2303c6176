/*
 * Maps a CachingRule to the Command that adds jobs to, or reorders, the pending queue.
 */
package com.lge.gallery.data.cache;

import com.lge.gallery.data.ImageCacheRequestInfo;

import java.util.ArrayList;

public class CommandFactory {
    private static final Command EMPTY_COMMAND = new CommandStub(null);

    /**
     * Checks run in this order: addNewJob wins, then any mediaType other than ALL regardless of
     * bucketID, then ALL with a nonzero bucketID, then ALL with bucketID 0. Only IMAGE_ONLY sets
     * the image-first flag; other specific types pass false.
     */
    public static final Command create(ArrayList<ImageCacheRequestInfo> pendingJobQueue, CachingRule rule,
            CachingScheduler scheduler) {
        return isRuleForRequestAll(rule) ? new ReqeustAllCommand(pendingJobQueue, scheduler)
                : isRuleForSpecificMediaType(rule) ? new ReorderByTypeAndBucketIdCommand(pendingJobQueue, rule.bucketID,
                        rule.mediaType == CachingRule.MediaType.IMAGE_ONLY)
                : isRuleForSpecificAlbum(rule) ? new ReorderByBucketIdCommand(pendingJobQueue, rule.bucketID)
                : isRuleForTime(rule) ? new ReorderByTimeCommand(pendingJobQueue)
                : EMPTY_COMMAND;
    }

    private static boolean isRuleForRequestAll(CachingRule rule) {
        return rule.addNewJob;
    }

    private static boolean isRuleForTime(CachingRule rule) {
        return rule.mediaType == CachingRule.MediaType.ALL
                && rule.bucketID == 0;
    }

    private static boolean isRuleForSpecificMediaType(CachingRule rule) {
        return rule.mediaType != CachingRule.MediaType.ALL;
    }

    private static boolean isRuleForSpecificAlbum(CachingRule rule) {
        return rule.mediaType == CachingRule.MediaType.ALL
                && rule.bucketID != 0;
    }
}
