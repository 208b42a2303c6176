/*
 * Stores a bitmap, bytes under an extra key, and a small thumbnail through one
 * FacadeImageCacheService. Each is read back, and a lookup that differs in one part of its key
 * must give null. Native graphics mode gives the bitmap real pixels and dimensions. payload()
 * copies only the valid slice of an ImageData, whose array carries an offset and a length.
 */
package com.lge.gallery.data.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lge.gallery.data.ImageCacheService;
import com.lge.gallery.data.ImageDataPool;
import com.lge.gallery.data.Path;
import com.lge.gallery.util.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * What is stored through the image cache service comes back under the same key only: the
 * path and type, the extra key, the small thumbnail's file and time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacadeImageCacheServiceTest {
    private static byte[] payload(ImageDataPool.ImageData data) {
        // Copies the bytes from mOffset for mLength, for example bytes 0 to 4 of the stored block.
        return Arrays.copyOfRange(data.mData, data.mOffset, data.mOffset + data.mLength);
    }

    @Test
    public void roundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCacheService cache = new FacadeImageCacheService(context);
        Path path = Path.fromString("/cachetest/image/item/7");

        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        cache.storeCachedBitmap(bitmap, path, 2);
        // Read back with the same path and type 2, the 16 by 8 bitmap keeps its size; the same
        // path with type 1 misses.
        Bitmap cached = cache.getCachedBitmap(ThreadPool.JOB_CONTEXT_STUB, path, 2, 200);
        assertEquals(16, cached.getWidth());
        assertEquals(8, cached.getHeight());
        assertNull(cache.getCachedBitmap(ThreadPool.JOB_CONTEXT_STUB, path, 1, 640));

        byte[] kar = {1, 2, 3, 4};
        // Stored with the extra key "kar", the bytes come back only when the extra key is given; a
        // plain lookup of the same path and type misses.
        cache.putImageDataEx(path, 3, kar, "kar");
        assertArrayEquals(kar, payload(cache.getImageDataEx(path, 3, "kar")));
        assertNull(cache.getImageData(path, 3));

        byte[] small = {9, 8, 7};
        // A small thumbnail is keyed by file path and time, so asking for 101 instead of 100
        // misses.
        cache.putSmallThumbImageData("/sdcard/DCIM/a.jpg", 100L, small);
        assertArrayEquals(small, payload(cache.getSmallThumbImageData("/sdcard/DCIM/a.jpg", 100L)));
        assertNull(cache.getSmallThumbImageData("/sdcard/DCIM/a.jpg", 101L));
    }
}
