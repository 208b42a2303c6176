/*
 * Static helpers that pass each decode call straight to the matching BitmapFactory method; none of
 * them reads the mimeType parameter. The class also holds a suffix check for JPEG types and the
 * pixel-count limit that BmpRegionDecoder applies before parsing rows.
 */
package com.lge.gallery.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * <code>BitmapFactory</code> decoder switcher.
 */
public class DecoderSwitcher {
    private static final String TAG = "DecoderSwitcher";
    /**
     * Matched as suffixes, so "image/jpeg" matches "jpeg".
     */
    private static String[] supported = {"jpg", "jpeg" };
    /**
     * A limit in pixels: 8000 by 4000 passes, while 8000 by 4001 does not.
     */
    public static final int MAX_SIZE_FOR_BMP = 32000000;

    /**
     * Returns false for null or empty input; endsWith is case-sensitive, so "image/JPEG" is not
     * matched.
     */
    public static boolean isSupportedType(String mimeType) {
        if (mimeType == null || mimeType.equals("")) {
            return false;
        }
        for (String type : supported) {
            if (mimeType.endsWith(type)) {
                Log.e(TAG, "supported");
                return true;
            }
        }

        return false;
    }

    /**
     * Multiplies as long because, for example, 50000 by 50000 overflows int.
     */
    public static final boolean isDecodableBMP(int w, int h) {
        return (long) w * h <= DecoderSwitcher.MAX_SIZE_FOR_BMP ? true : false;
    }

    /**
     * Returns BitmapFactory's result directly, which is null when the data cannot be decoded.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length,
            BitmapFactory.Options options, String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeByteArray(data, offset, length, options);
        return b;
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeByteArray(data, offset, length);
        return b;
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options, String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeFile(pathName, options);
        return b;
    }

    public static Bitmap decodeFile(String pathName, String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeFile(pathName);
        return b;
    }

    /**
     * outPadding and options go to BitmapFactory unchanged.
     */
    public static Bitmap
            decodeFileDescriptor(java.io.FileDescriptor fd, android.graphics.Rect outPadding,
                                 BitmapFactory.Options options, java.lang.String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeFileDescriptor(fd, outPadding, options);
        return b;
    }

    public static Bitmap decodeFileDescriptor(java.io.FileDescriptor fd, String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeFileDescriptor(fd);
        return b;
    }

    /**
     * The stream is read from its current position.
     */
    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options options,
            String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeStream(is, outPadding, options);
        return b;
    }

    public static Bitmap decodeStream(InputStream is, String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeStream(is);
        return b;
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options,
            String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeResource(res, id, options);
        return b;
    }

    public static Bitmap decodeResource(Resources res, int id, String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeResource(res, id);
        return b;
    }

    public static Bitmap
            decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad,
                                 BitmapFactory.Options opts, String mimeType) {
        Bitmap b = null;
        b = BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
        return b;
    }
}
