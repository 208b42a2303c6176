package com.lge.gallery.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for <code>BitmapRegionDecoder</code>.
 */
public class BitmapRegionDecoderWrapper implements GalleryRegionDecoder {

    private static final String TAG = "BitmapRegionDecoderWrapper";
    private static final boolean USE_CACHED_SIZE = true;
    BitmapRegionDecoder mRegionDecoder = null;
    private boolean isRecycled = false;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Creates a new <code>BitmapRegionDecoder</code> instance from a file
     * descriptor.
     * 
     * @param fd
     *            Original file descriptor.
     * @param isShareable
     *            If this is true, the retained reference to the file descriptor
     *            allows later access. However, if you set it to true, you
     *            become responsible for ensuring that the original file
     *            descriptor's position is not changed externally during the
     *            region(s) requests. This is because the file descriptor is
     *            used as is, and its current file offset is not preserved. By
     *            not changing the position, multiple region requests, which set
     *            the position and then do a read, cannot be interleaved. If
     *            false is passed, then the bitmap region decoder takes over
     *            management of the file descriptor, automatically marking it
     *            for close.
     * @throws IOException
     *             if the decoder could not be created.
     */
    public BitmapRegionDecoderWrapper(FileDescriptor fd, boolean isShareable) throws IOException {
        initDecoder(BitmapRegionDecoder.newInstance(fd, isShareable));
    }

    /**
     * Creates a new <code>BitmapRegionDecoder</code> from an
     * <code>InputStream</code>.
     * 
     * @param is
     *            The <code>InputStream</code> object that holds the unparsed
     *            image information.
     * @param isShareable
     *            If this is true, the retained reference to the stream allows
     *            later access. However, if you set it to true, you become
     *            responsible for ensuring that the input stream's position is
     *            not changed externally during the region(s) requests. This is
     *            because the stream is used as is, and its current file offset
     *            is not preserved. By not changing the position, multiple
     *            region requests, which set the position and then do a read,
     *            cannot be interleaved. If false is passed, then the bitmap
     *            region decoder takes over management of the stream, leaving
     *            the caller free to operate on it.
     * @throws IOException
     *             if the decoder could not be created.
     */
    public BitmapRegionDecoderWrapper(InputStream is, boolean isShareable) throws IOException {
        initDecoder(BitmapRegionDecoder.newInstance(is, isShareable));
    }

    /**
     * Creates a new <code>BitmapRegionDecoder</code> from a file path.
     * 
     * @param pathName
     *            Complete path name for the file to be decoded.
     * @param isShareable
     *            If this is true, the retained reference to the stream allows
     *            later access. The BitmapRegionDecoder will own the input
     *            stream, allowing the caller to close the input stream and
     *            allowing the BitmapRegionDecoder to safely perform
     *            additional calls. If this is false, the BitmapRegionDecoder
     *            will leave the stream open, allowing the caller to perform
     *            other operations on it. Whether to specify this as true or
     *            false, it is the caller's responsibility to ensure that the
     *            stream remains valid (and at its current position) across all
     *            requests to the BitmapRegionDecoder.
     * @throws IOException
     *             if the decoder could not be created.
     */
    public BitmapRegionDecoderWrapper(String pathName, boolean isShareable) throws IOException {
        initDecoder(BitmapRegionDecoder.newInstance(pathName, isShareable));
    }

    /**
     * Creates a new <code>BitmapRegionDecoder</code> from a byte array.
     * 
     * @param data
     *            The data to parse for the bitmap region.
     * @param offset
     *            The offset into the data where the region information starts.
     * @param length
     *            The length from the offset of the region information.
     * @param isShareable
     *            If this is true, the retained reference to the data array
     *            allows later access. However, if you set it to true, you
     *            become responsible for ensuring that the data is not changed
     *            during the region(s) requests. This is because the data is
     *            used as is. If false is passed, then the bitmap region decoder
     *            takes over management of the data.
     * @throws IOException
     *             if the decoder could not be created.
     */
    public BitmapRegionDecoderWrapper(byte[] data, int offset, int length, boolean isShareable)
            throws IOException {
        initDecoder(BitmapRegionDecoder.newInstance(data, offset, length, isShareable));
    }

    private void initDecoder(BitmapRegionDecoder decoder) throws IOException {
        if (decoder == null) {
            Log.w(TAG, "fail to create instance : decoder is null");
            throw new IOException("decoder is null");
        }
        mRegionDecoder = decoder;
    }

    @Override
    /**
     * @see android.graphics.BitmapRegionDecoder
     */
    public int getHeight() {
        if (mRegionDecoder == null) {
            return 0;
        }
        if (USE_CACHED_SIZE) {
            if (mHeight == 0) {
                mHeight = mRegionDecoder.getHeight();
            }
            return mHeight;
        }
        return mRegionDecoder.getHeight();
    }

    @Override
    /**
     * @see android.graphics.BitmapRegionDecoder
     */
    public int getWidth() {
        if (mRegionDecoder == null) {
            return 0;
        }
        if (USE_CACHED_SIZE) {
            if (mWidth == 0) {
                mWidth = mRegionDecoder.getWidth();
            }
            return mWidth;
        }
        return mRegionDecoder.getWidth();
    }

    @Override
    /**
     * @see android.graphics.BitmapRegionDecoder
     */
    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        if (mRegionDecoder != null) {
            return mRegionDecoder.decodeRegion(rect, options);
        } else {
            Log.w(TAG, "decode Region retuns null because of null instance.");
        }
        return null;
    }

    @Override
    /**
     * @see android.graphics.BitmapRegionDecoder
     */
    public boolean isRecycled() {
        return this.isRecycled;
    }

    @Override
    /**
     * @see android.graphics.BitmapRegionDecoder
     */
    public void recycle() {
        if (mRegionDecoder != null) {
            mRegionDecoder = null;
        }
        isRecycled = true;
    }

    @Override
    public boolean inBitmapSupported() {
        return true;
    }

}
