/*
 * Reorders the pending caching jobs in place by the general rule alone, with no preference for an
 * album or a media type.
 */
package com.lge.gallery.data.cache;

import com.lge.gallery.data.ImageCacheRequestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Puts the newest taken items first.
 */
public class ReorderByTimeCommand extends AbstractCacheCommand {
    public ReorderByTimeCommand(ArrayList<ImageCacheRequestInfo> jobPool) {
        super(jobPool);
    }

    @Override
    protected void executeInternal() {
        // The stable sort keeps equal jobs in their previous order and changes the list passed to
        // the constructor.
        Collections.sort(mJobPool, new Comparator<ImageCacheRequestInfo>() {
            @Override
            public int compare(ImageCacheRequestInfo obj1, ImageCacheRequestInfo obj2) {
                return CompareUtil.compareByGeneralRule(obj1, obj2);
            }
        });
    }

    @Override
    protected String getCommandName() {
        return "TIME";
    }
}
