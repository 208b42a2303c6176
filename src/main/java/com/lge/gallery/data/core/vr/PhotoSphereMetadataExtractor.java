/*
 * Scans a JPEG's marker segments, up to the image data, for the XMP APP1 packet, then reads the
 * GPano values from it with regular expressions and keeps them only when they describe a complete
 * 360-degree sphere. run opens the content URI, readXmp walks the segments, getValue and getInt
 * read each property, and PhotoSphereMetadata.updateIs360 makes the final check. Every failure
 * ends in the shared DEFAULT_METADATA rather than an exception: a missing packet, bad values, an
 * IO error or cancellation.
 */
package com.lge.gallery.data.core.vr;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.common.Utils;
import com.lge.gallery.util.ThreadPool;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job that reads the photo sphere metadata from the XMP packet of a JPEG image. An image without
 * it gives DEFAULT_METADATA.
 */
public class PhotoSphereMetadataExtractor implements ThreadPool.Job<PhotoSphereMetadata> {
    private static final String TAG = "PhotoSphereMetadataExtractor";

    /**
     * The metadata of an image that is no photo sphere: is360 is false.
     */
    public static final PhotoSphereMetadata DEFAULT_METADATA = new PhotoSphereMetadata();

    private static final int MARKER_PREFIX = 0xFF;
    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_EOI = 0xD9;
    private static final int MARKER_APP1 = 0xE1;
    /**
     * These are the first 29 bytes of an XMP APP1 segment: the 28-character namespace followed by
     * its NUL terminator. The packet text follows them.
     */
    private static final byte[] XMP_HEADER =
            "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.US_ASCII);

    protected final Context mContext;
    protected final Uri mContentUri;

    public PhotoSphereMetadataExtractor(Context context, Uri contentUri) {
        mContext = context;
        mContentUri = contentUri;
    }

    @Override
    public PhotoSphereMetadata run(ThreadPool.JobContext jc) {
        InputStream is = null;
        try {
            is = mContext.getContentResolver().openInputStream(mContentUri);
            // A provider may return no stream; that is treated as an image without XMP.
            String xmp = is == null ? null : readXmp(jc, is);
            if (xmp == null) {
                return DEFAULT_METADATA;
            }
            PhotoSphereMetadata metadata = new PhotoSphereMetadata();
            // Each value falls back to its default when the tag is missing or is not an integer.
            metadata.fullPanoWidthPixels = getInt(xmp, "FullPanoWidthPixels", 0);
            metadata.fullPanoHeightPixels = getInt(xmp, "FullPanoHeightPixels", 0);
            // A missing crop means the file holds the whole sphere.
            metadata.croppedAreaImageWidthPixels = getInt(xmp, "CroppedAreaImageWidthPixels",
                    metadata.fullPanoWidthPixels);
            metadata.croppedAreaImageHeightPixels = getInt(xmp, "CroppedAreaImageHeightPixels",
                    metadata.fullPanoHeightPixels);
            metadata.croppedAreaLeft = getInt(xmp, "CroppedAreaLeftPixels", 0);
            metadata.croppedAreaTop = getInt(xmp, "CroppedAreaTopPixels", 0);
            // For example, FullPanoWidthPixels 4000 and FullPanoHeightPixels 2000 with no crop
            // tags give a 4000 x 2000 crop at 0,0, which passes the check when the projection is
            // equirectangular.
            metadata.updateIs360(getValue(xmp, "ProjectionType"));
            // Metadata that fails the check is replaced by DEFAULT_METADATA, so every non-sphere
            // result is that one shared object, and its fields must not be changed.
            return metadata.is360 ? metadata : DEFAULT_METADATA;
        } catch (Exception e) {
            Log.w(TAG, "fail to read metadata of " + mContentUri, e);
            return DEFAULT_METADATA;
        } finally {
            Utils.closeSilently(is);
        }
    }

    /**
     * The XMP packet of a JPEG stream: the APP1 segment with the XMP header, looked for up to the
     * image data. Null when the stream is no JPEG, has none, or the job is cancelled.
     */
    private static String readXmp(ThreadPool.JobContext jc, InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        // A JPEG opens with FF D8; any other stream is not searched.
        if (in.readUnsignedByte() != MARKER_PREFIX || in.readUnsignedByte() != MARKER_SOI) {
            return null;
        }
        try {
            // Cancellation is checked once per segment, before the next marker is read.
            while (!jc.isCancelled()) {
                if (in.readUnsignedByte() != MARKER_PREFIX) {
                    return null;
                }
                int marker = in.readUnsignedByte();
                // Extra FF bytes before a marker code are fill bytes and are skipped.
                while (marker == MARKER_PREFIX) {
                    marker = in.readUnsignedByte();
                }
                // SOS starts the compressed image data, which has no length header to skip by, and
                // EOI ends the image, so the walk stops at either one.
                if (marker == MARKER_SOS || marker == MARKER_EOI) {
                    return null;
                }
                // The length counts its own two bytes.
                int length = in.readUnsignedShort() - 2;
                // For example, a field of 0x0010 leaves 14 payload bytes; a field of 0 or 1 is not
                // a valid length and would give a negative array size.
                if (length < 0) {
                    return null;
                }
                byte[] segment = new byte[length];
                // Segments of other kinds are read in full only to get past them.
                in.readFully(segment);
                if (marker == MARKER_APP1 && startsWith(segment, XMP_HEADER)) {
                    // Only the first matching segment is returned; the packet text starts right
                    // after the header.
                    return new String(segment, XMP_HEADER.length,
                            segment.length - XMP_HEADER.length, StandardCharsets.UTF_8);
                }
            }
        } catch (EOFException e) {
            // A stream that ends in the middle of a segment is treated as having no XMP; other IO
            // errors still reach run and give the default.
            Log.d(TAG, "no XMP before the end of the stream");
        }
        return null;
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * A GPano property, written either as an attribute (GPano:Name="v") or as an element
     * (&lt;GPano:Name&gt;v&lt;/GPano:Name&gt;); null when absent.
     */
    private static String getValue(String xmp, String name) {
        // The attribute form is tried first; for example GPano:FullPanoWidthPixels="4000" gives
        // "4000", and single quotes match as well.
        Matcher m = Pattern.compile("GPano:" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(xmp);
        if (m.find()) {
            return m.group(1).trim();
        }
        // The element form is used only when the attribute form appears nowhere in the packet.
        m = Pattern.compile("<GPano:" + name + ">([^<]*)</GPano:" + name + ">").matcher(xmp);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int getInt(String xmp, String name, int defaultValue) {
        String value = getValue(xmp, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // A value such as "4000.0", or one beyond int range, fails here and falls back to the
            // default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
