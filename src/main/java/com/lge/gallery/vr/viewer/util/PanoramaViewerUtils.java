package com.lge.gallery.vr.viewer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decoding sizes of the 360 viewer: panoramas are decoded with a power-of-two sample size that
 * keeps them within a number of pixels.
 */
public class PanoramaViewerUtils {
    /**
     * The smallest power of two that, as a sample size, brings the image within maxPixels.
     */
    public static int computeSampleSizeWithPixels(int width, int height, int maxPixels) {
        int sampleSize = 1;
        while ((long) (width / sampleSize) * (height / sampleSize) > maxPixels
                && sampleSize < Math.max(width, height)) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    /**
     * Options to decode the file within the number of pixels.
     */
    public static BitmapFactory.Options createDecodingOptions(String filePath, int pixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return toDecodingOptions(options, pixels);
    }

    /**
     * Options to decode the stream within the number of pixels. The stream is read to find the
     * size of the image, so the decoding needs a stream of its own.
     */
    public static BitmapFactory.Options createDecodingOptions(InputStream stream, int pixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        return toDecodingOptions(options, pixels);
    }

    private static BitmapFactory.Options toDecodingOptions(BitmapFactory.Options bounds,
            int pixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSizeWithPixels(bounds.outWidth, bounds.outHeight,
                pixels);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }
}
