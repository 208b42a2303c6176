/*
 * Picks between two region decoder factories, one for BMP images and a default for all others, and
 * each offers the same four ways to open an image: a byte range, a file path, a file descriptor or
 * a stream. getFactory decides by MIME type. The default factory's path overload also checks the
 * file name when no MIME type is given, so a ".bmp" path still reaches the BMP decoder. Both
 * factories have no fields and are single instances held in static fields.
 */
package com.lge.gallery.decoder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the region decoder that fits a MIME type: BMP images go to
 * <code>BmpRegionDecoder</code>, which the platform region decoder cannot read, everything else
 * to <code>BitmapRegionDecoderWrapper</code>.
 */
public abstract class GalleryRegionDecoderFactory {
    private static final GalleryRegionDecoderFactory sDefaultFactory =
            new GalleryRegionDecoderFactory() {
        @Override
        public GalleryRegionDecoder newInstance(byte[] data, int offset, int length,
                boolean isShareable) throws IOException {
            // In every overload, isShareable is passed to the decoder unchanged.
            return new BitmapRegionDecoderWrapper(data, offset, length, isShareable);
        }

        @Override
        public GalleryRegionDecoder newInstance(String pathName, boolean isShareable,
                String mimeType) throws IOException {
            // Without a MIME type the file name is all there is to tell a BMP file by.
            if (mimeType == null && isBmp(pathName)) {
                // sBmpFactory is declared further down, but this body runs only when called, and
                // by then both static fields are assigned.
                return sBmpFactory.newInstance(pathName, isShareable, mimeType);
            }
            // A non-null MIME type is not examined here; getFactory is where the type selects the
            // BMP factory.
            return new BitmapRegionDecoderWrapper(pathName, isShareable);
        }

        @Override
        public GalleryRegionDecoder newInstance(FileDescriptor fd, boolean isShareable)
                throws IOException {
            return new BitmapRegionDecoderWrapper(fd, isShareable);
        }

        @Override
        public GalleryRegionDecoder newInstance(InputStream is, boolean isShareable)
                throws IOException {
            return new BitmapRegionDecoderWrapper(is, isShareable);
        }
    };

    private static final GalleryRegionDecoderFactory sBmpFactory =
            new GalleryRegionDecoderFactory() {
        @Override
        public GalleryRegionDecoder newInstance(byte[] data, int offset, int length,
                boolean isShareable) throws IOException {
            return new BmpRegionDecoder(data, offset, length, isShareable);
        }

        @Override
        public GalleryRegionDecoder newInstance(String pathName, boolean isShareable,
                String mimeType) throws IOException {
            return new BmpRegionDecoder(pathName, isShareable);
        }

        @Override
        public GalleryRegionDecoder newInstance(FileDescriptor fd, boolean isShareable)
                throws IOException {
            return new BmpRegionDecoder(fd, isShareable);
        }

        @Override
        public GalleryRegionDecoder newInstance(InputStream is, boolean isShareable)
                throws IOException {
            return new BmpRegionDecoder(is, isShareable);
        }
    };

    /**
     * A null MIME type gets the default factory.
     */
    public static GalleryRegionDecoderFactory getFactory(String mimeType) {
        // The same suffix test serves MIME types here and file names in the default factory's path
        // overload.
        return isBmp(mimeType) ? sBmpFactory : sDefaultFactory;
    }

    /**
     * "image/bmp", "image/x-ms-bmp" or a name ending in ".bmp", in any case.
     */
    private static boolean isBmp(String name) {
        // Lower-casing first makes the comparison with BmpRegionDecoder.BMP ignore case, and the
        // null check lets both callers pass a missing type or name.
        return name != null && name.toLowerCase().endsWith(BmpRegionDecoder.BMP);
    }

    /**
     * Both anonymous factories implement each overload, so a new way to open an image has to be
     * added to both.
     */
    public abstract GalleryRegionDecoder newInstance(byte[] data, int offset, int length,
            boolean isShareable) throws IOException;

    public abstract GalleryRegionDecoder newInstance(String pathName, boolean isShareable,
            String mimeType) throws IOException;

    public abstract GalleryRegionDecoder newInstance(FileDescriptor fd, boolean isShareable)
            throws IOException;

    public abstract GalleryRegionDecoder newInstance(InputStream is, boolean isShareable)
            throws IOException;
}
