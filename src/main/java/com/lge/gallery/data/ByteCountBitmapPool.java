/*
 * Keeps a bounded pool of bitmaps of one size for reuse. get hands out a pooled bitmap if there is
 * one, and otherwise allocates a new one with the configured width, height and config. put takes a
 * bitmap back only when its allocation size matches and the pool is below its limit. Hit and miss
 * counters feed the reuse rate shown by toString.
 */
package com.lge.gallery.data;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ByteCountBitmapPool {
    private static final boolean DEBUG = true;

    private final Set<Bitmap> mPool;
    private final int mPoolLimit;
    /**
     * Equals width * height * bytes per pixel; for example, 256 x 256 with ARGB_8888 gives 262144.
     * put compares each returned bitmap against this.
     */
    private final int mAllocatedByteCount;

    private final int mWidth;
    private final int mHeight;
    private final Bitmap.Config mConfig;

    private int mReusedCounter = 0;
    private int mNotReusedCounter = 0;

    public ByteCountBitmapPool(int width, int height, Bitmap.Config config, int poolLimit) {
        mPool = Collections.synchronizedSet(new HashSet<Bitmap>(poolLimit));
        mPoolLimit = poolLimit;

        mWidth = width;
        mHeight = height;
        mConfig = config;

        int bytePerPixel = getByteCount(config);
        mAllocatedByteCount = width * height * bytePerPixel;
    }

    public Bitmap get() {
        Bitmap result = null;

        // A limit of 0 turns pooling off: get returns null without allocating or counting.
        if (mPoolLimit == 0) {
            return result;
        }

        // The unlocked isEmpty is only a quick check. Iterating a synchronizedSet needs the lock
        // on the set itself, and hasNext is checked again because another thread may have emptied
        // the set in the meantime.
        if (!mPool.isEmpty()) {
            synchronized (mPool) {
                Iterator<Bitmap> iter = mPool.iterator();
                if (iter.hasNext()) {
                    result = iter.next();
                    iter.remove();
                }
            }
        }

        if (result == null) {
            mNotReusedCounter++;
        } else {
            mReusedCounter++;
        }

        if (result == null) {
            result = Bitmap.createBitmap(mWidth, mHeight, mConfig);
        }

        return result;
    }

    public void put(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }

        // Only the byte count is compared, so a bitmap with other dimensions but the same
        // allocation size is accepted.
        if (bmp.getAllocationByteCount() != mAllocatedByteCount) {
            return;
        }

        // When the pool is full, the bitmap is not kept.
        if (mPool.size() < mPoolLimit) {
            mPool.add(bmp);
        }
    }

    public void clear() {
        mPool.clear();
    }

    public int getAllocatedByteCount() {
        return mAllocatedByteCount;
    }

    /**
     * Null is treated as ARGB_8888, and any config not listed counts as 1 byte per pixel.
     */
    private static int getByteCount(Bitmap.Config config) {
        int result = 1;
        if (config == null || config == Bitmap.Config.ARGB_8888) {
            result = 4;
        } else if (config == Bitmap.Config.RGB_565) {
            result = 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            result = 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            result = 1;
        }
        return result;
    }

    @Override
    public String toString() {
        int totalLookUpCount = mReusedCounter + mNotReusedCounter;
        // The reuse rate is hits divided by all counted lookups, and it is 0 before any lookup.
        float rate = totalLookUpCount == 0 ? 0
                                           : (float) mReusedCounter / totalLookUpCount;

        StringBuilder sb = new StringBuilder();
        sb.append("Width = ").append(mWidth).append(", ")
          .append("Height = ").append(mHeight).append(", ")
          .append("Config = ").append(mConfig).append(", ")
          .append("Reusable rate = ").append(rate);

        return sb.toString();
    }
}
