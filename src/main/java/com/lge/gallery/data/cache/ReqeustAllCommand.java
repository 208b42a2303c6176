package com.lge.gallery.data.cache;

import com.lge.gallery.data.ImageCacheRequestInfo;

import java.util.ArrayList;

/**
 * Queues a caching job for every media row added since caching last finished. Unlike the reorder
 * commands it must also run on an empty pool, which is when it is needed most.
 */
public class ReqeustAllCommand extends AbstractCacheCommand {
    private final CachingScheduler mScheduler;

    public ReqeustAllCommand(ArrayList<ImageCacheRequestInfo> jobPool,
            CachingScheduler scheduler) {
        super(jobPool);
        mScheduler = scheduler;
    }

    @Override
    public void execute() {
        executeInternal();
    }

    @Override
    protected void executeInternal() {
        mScheduler.fillQueueWithAllImages(mJobPool);
    }

    @Override
    protected String getCommandName() {
        return "REQUEST_ALL";
    }
}
