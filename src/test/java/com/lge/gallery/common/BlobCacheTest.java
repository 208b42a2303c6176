/*
 * Tests BlobCache on files in a temporary folder. Blobs persist across a close and reopen with the
 * same settings but are gone under another version, and a lookup whose buffer is too small gets a
 * larger one. A full region makes the cache flip while keeping blobs read since.
 * CacheManager.removeCache empties an open cache, notifies its listener and leaves it usable. The
 * listener counters are one-element arrays so that the anonymous classes can update them.
 */
package com.lge.gallery.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lge.gallery.util.CacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The file-backed cache the thumbnail caches rest on: blobs survive a reopen, other settings
 * start empty, full regions flip, and CacheManager empties an open cache in place.
 */
@RunWith(RobolectricTestRunner.class)
public class BlobCacheTest {
    /**
     * Each test gets its own new directory, deleted afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Fills deterministic bytes, seed*31+i truncated to a byte. For example, seed 1 with length 3
     * gives 31, 32, 33. Different seeds give different content, so a replaced blob can be told
     * apart.
     */
    private static byte[] blob(int seed, int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (seed * 31 + i);
        }
        return data;
    }

    @Test
    public void blobsSurviveReopenButNotAnotherVersion() throws Exception {
        String path = new File(mFolder.getRoot(), "cache").getPath();
        // The reopen below uses the same path, sizes and version, so it reads the same files.
        BlobCache cache = new BlobCache(path, 100, 64 * 1024, 1);
        cache.insert(7L, blob(1, 300));
        cache.insert(-42L, blob(2, 10));
        cache.insert(7L, blob(3, 20)); // replaces the first blob of key 7
        cache.close();

        cache = new BlobCache(path, 100, 64 * 1024, 1);
        assertArrayEquals(blob(3, 20), cache.lookup(7L));
        assertArrayEquals(blob(2, 10), cache.lookup(-42L));
        // An absent key gives null.
        assertNull(cache.lookup(8L));

        // A lookup into a too small buffer gets a new one and the length.
        BlobCache.LookupRequest request = new BlobCache.LookupRequest();
        request.key = 7L;
        request.buffer = new byte[4];
        assertTrue(cache.lookup(request));
        // The request reports the full length and carries a new buffer holding all 20 bytes.
        assertEquals(20, request.length);
        assertArrayEquals(blob(3, 20), request.buffer);
        cache.close();

        // Same path under version 2: the earlier blobs are not returned.
        cache = new BlobCache(path, 100, 64 * 1024, 2);
        assertNull(cache.lookup(7L));
        cache.close();
    }

    @Test
    public void fullRegionFlipsAndKeepsTheBlobsInUse() throws Exception {
        String path = new File(mFolder.getRoot(), "flip").getPath();
        // 10 slots: a region holds 5 blobs, so keys 0..4 fill the first one.
        BlobCache cache = new BlobCache(path, 10, 64 * 1024, 1);
        // Counts onFlipRegion calls.
        final int[] flips = new int[1];
        cache.setStateChangedListener(new BlobCache.BlobCacheStateChangedListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onFlipRegion() {
                flips[0]++;
            }

            @Override
            public void onCacheDeleted() {
            }
        });
        for (int key = 0; key < 5; key++) {
            cache.insert(key, blob(key, 100));
        }
        cache.insert(5, blob(5, 100)); // first flip: 0..4 are in the older region
        assertEquals(1, flips[0]);
        assertArrayEquals(blob(0, 100), cache.lookup(0)); // read back, copied to the new region
        // Keys 6..8, together with 5 and the copied 0, fill the new region to five blobs, so the
        // insert of 9 is the one that flips.
        for (int key = 6; key < 9; key++) {
            cache.insert(key, blob(key, 100));
        }
        cache.insert(9, blob(9, 100)); // second flip drops the region of 1..4
        assertEquals(2, flips[0]);
        assertArrayEquals(blob(0, 100), cache.lookup(0));
        assertNull(cache.lookup(1));
        assertArrayEquals(blob(9, 100), cache.lookup(9));
        cache.close();
    }

    @Test
    public void cacheManagerEmptiesAnOpenCacheInPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The cache is fetched by name, and removeCache below acts on it through the same name.
        BlobCache cache = CacheManager.getCache(context, "test_cache", 100, 64 * 1024, 1);
        cache.insert(1L, blob(1, 50));
        final boolean[] deleted = new boolean[1];
        cache.setStateChangedListener(new BlobCache.BlobCacheStateChangedListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onFlipRegion() {
            }

            @Override
            public void onCacheDeleted() {
                deleted[0] = true;
            }
        });

        CacheManager.removeCache(context, "test_cache");
        assertTrue(deleted[0]);
        // The blob inserted before removal is gone.
        assertNull(cache.lookup(1L));
        cache.insert(2L, blob(2, 5)); // still usable
        assertArrayEquals(blob(2, 5), cache.lookup(2L));
    }
}
