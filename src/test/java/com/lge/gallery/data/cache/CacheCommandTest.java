/*
 * Builds a fixed pool of five request infos and lets CommandFactory.create turn a CachingRule into
 * a command, which is executed on the pool. The test then reads the pool's new order as a string
 * of ids. The command reorders the list it is given in place, so run() builds a fresh pool for
 * each rule. PendingRule is checked on its own, through the flags its int argument gives.
 */
package com.lge.gallery.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import com.lge.gallery.data.ImageCacheRequestInfo;
import com.lge.gallery.data.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The order the background caching works in, as the rules of CommandFactory ask it, and which
 * items a pending rule holds back.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCommandTest {
    /**
     * Only id, bucket, date and image-or-not carry values; the path, file, mime type and size are
     * null.
     */
    private static class Info implements ImageCacheRequestInfo {
        final int mId;
        final int mBucketId;
        final long mDate;
        final boolean mIsImage;

        Info(int id, int bucketId, long date, boolean isImage) {
            mId = id;
            mBucketId = bucketId;
            mDate = date;
            mIsImage = isImage;
        }

        public Path getPath() { return null; }
        public String getFilePath() { return null; }
        public long getDateInMs() { return mDate; }
        public long getDateModifiedInSec() { return 0; }
        public int getBucketId() { return mBucketId; }
        public String getMimeType() { return null; }
        public boolean isImage() { return mIsImage; }
        public int getId() { return mId; }
        public Size getSize() { return null; }
    }

    // ids 1..5: bucket 7 holds 2 and 4; 3 and 5 are videos; dates rise with the id.
    private static ArrayList<ImageCacheRequestInfo> pool() {
        ArrayList<ImageCacheRequestInfo> pool = new ArrayList<ImageCacheRequestInfo>();
        // The pool is given in a mixed order, 3,1,4,5,2, so that any sorting shows in the result.
        pool.add(new Info(3, 9, 300, false));
        pool.add(new Info(1, 9, 100, true));
        pool.add(new Info(4, 7, 400, true));
        pool.add(new Info(5, 9, 500, false));
        pool.add(new Info(2, 7, 200, true));
        return pool;
    }

    private static String ids(ArrayList<ImageCacheRequestInfo> pool) {
        StringBuilder sb = new StringBuilder();
        for (ImageCacheRequestInfo info : pool) {
            sb.append(info.getId());
        }
        return sb.toString();
    }

    private static String run(CachingRule rule) {
        ArrayList<ImageCacheRequestInfo> pool = pool();
        CommandFactory.create(pool, rule, null).execute();
        return ids(pool);
    }

    @Test
    public void rulesReorderThePool() {
        // With no rule, the newest date comes first: 54321. Bucket 7 first gives 4,2 and then
        // 5,3,1. Bucket 7 with images only gives 4,2, then the image 1, then the videos 5,3.
        // Videos only gives 5,3, then 4,2,1.
        assertEquals("54321", run(new CachingRule.Builder().create()));
        assertEquals("42531", run(new CachingRule.Builder().setBucketId(7).create()));
        assertEquals("42153", run(new CachingRule.Builder().setBucketId(7)
                .setMediaType(CachingRule.MediaType.IMAGE_ONLY).create()));
        assertEquals("53421", run(new CachingRule.Builder()
                .setMediaType(CachingRule.MediaType.VIDEO_ONLY).create()));
    }

    @Test
    public void pendingRuleFlags() {
        // The int arguments are checked only through the getters. 6 blocks video and
        // high-resolution content but not images, 1 blocks images only, and 4 gives no pending
        // rule.
        PendingRule whilePlaying = new PendingRule(6);
        assertTrue(whilePlaying.isPendingRuleExist());
        assertTrue(whilePlaying.isVideoBlocked());
        assertFalse(whilePlaying.isImageBlocked());
        assertTrue(whilePlaying.isHiresContentsBlocked());

        PendingRule images = new PendingRule(1);
        assertTrue(images.isImageBlocked());
        assertFalse(images.isHiresContentsBlocked());
        assertFalse(new PendingRule(4).isPendingRuleExist());
    }
}
