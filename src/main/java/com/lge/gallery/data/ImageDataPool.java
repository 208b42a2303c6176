package com.lge.gallery.data;

import java.util.ArrayList;

/**
 * Pool of byte buffers of one size, so that cache reads do not allocate a new array each time.
 * At most poolSize buffers are kept.
 */
public class ImageDataPool {
    private final int mPoolSize;
    private final int mDataSize;
    private final ArrayList<ImageData> mList;

    /**
     * A cache entry: the payload is mLength bytes of mData from mOffset on.
     */
    public static class ImageData {
        public byte[] mData;
        public int mOffset;
        public int mLength;

        public ImageData(byte[] data, int offset, int length) {
            mData = data;
            mOffset = offset;
            mLength = length;
        }
    }

    public ImageDataPool(int poolSize, int dataSize) {
        mPoolSize = poolSize;
        mDataSize = dataSize;
        mList = new ArrayList<ImageData>(poolSize);
    }

    /**
     * Never returns null: a new buffer of the pool's size is made when none is free.
     */
    public synchronized ImageData get() {
        int n = mList.size();
        return n > 0 ? mList.remove(n - 1) : new ImageData(new byte[mDataSize], 0, 0);
    }

    /**
     * Buffers of another size are not kept, so get() always hands out buffers of the pool's size.
     */
    public synchronized void recycle(ImageData data) {
        if (data.mData.length != mDataSize) {
            return;
        }
        if (mList.size() < mPoolSize) {
            data.mOffset = 0;
            data.mLength = 0;
            mList.add(data);
        }
    }

    public synchronized void clear() {
        mList.clear();
    }
}
