/*
 * Builds a minimal JPEG in memory: a start marker, a JFIF APP0 segment, an optional XMP APP1
 * segment, then an empty scan and the end marker. Each one is written to a temp file in the app
 * cache, and PhotoSphereMetadataExtractor runs on that file's URI. The tests check that GPano
 * values are read both from attributes and from child elements. They also check that a missing,
 * non-equirectangular or out-of-range sphere yields the shared DEFAULT_METADATA object itself,
 * compared by identity.
 */
package com.lge.gallery.data.core.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.lge.gallery.util.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading the photo sphere values from the XMP segment of a JPEG file.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSphereMetadataExtractorTest {
    /**
     * Frames a payload as a JPEG marker segment: 0xFF, the marker byte, then a big-endian 16-bit
     * length that counts its own two bytes plus the payload, then the payload. For the 5-byte APP0
     * payload "JFIF\0" the length is 7, written as 0x00 0x07. Payloads must stay under 65534 bytes
     * for the length to fit in two bytes.
     */
    private static byte[] segment(int marker, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(marker);
        int length = payload.length + 2;
        // write(int) keeps only the low eight bits, so length >> 8 gives the high byte and length
        // & 0xFF the low one.
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /**
     * Returns what the extractor's run produces for a file holding the given XMP text; null leaves
     * the APP1 segment out entirely rather than writing an empty one.
     */
    private static PhotoSphereMetadata extract(String xmp) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        jpeg.write(new byte[] {(byte) 0xFF, (byte) 0xD8});
        jpeg.write(segment(0xE0, "JFIF\0".getBytes(StandardCharsets.US_ASCII)));
        if (xmp != null) {
            // The XMP namespace string with its NUL terminator is the APP1 signature that marks
            // the segment as XMP; the XMP text follows it directly, encoded as UTF-8.
            jpeg.write(segment(0xE1, ("http://ns.adobe.com/xap/1.0/\0" + xmp)
                    .getBytes(StandardCharsets.UTF_8)));
        }
        // Closes the file with a start-of-scan segment whose length field of 2 covers no payload,
        // then the end-of-image marker, so no image data is present.
        jpeg.write(new byte[] {(byte) 0xFF, (byte) 0xDA, 0, 2, (byte) 0xFF, (byte) 0xD9});
        Context context = RuntimeEnvironment.getApplication();
        // Each call makes a new temp file in the cache dir, so no two extractions share a file.
        File file = File.createTempFile("pano", ".jpg", context.getCacheDir());
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(jpeg.toByteArray());
        fos.close();
        // run is called directly on the test thread, with ThreadPool.JOB_CONTEXT_STUB as its job
        // context.
        return new PhotoSphereMetadataExtractor(context, Uri.fromFile(file))
                .run(ThreadPool.JOB_CONTEXT_STUB);
    }

    @Test
    public void readsAttributesAndElements() throws Exception {
        // Projection type, full size and crop offsets are XML attributes of rdf:Description, while
        // the cropped width and height are child elements, so both forms of GPano value are
        // exercised in one description.
        PhotoSphereMetadata m = extract("<rdf:Description GPano:ProjectionType=\"equirectangular\""
                + " GPano:FullPanoWidthPixels=\"4000\" GPano:FullPanoHeightPixels=\"2000\""
                + " GPano:CroppedAreaLeftPixels=\"1000\" GPano:CroppedAreaTopPixels=\"500\">"
                + "<GPano:CroppedAreaImageWidthPixels>2000</GPano:CroppedAreaImageWidthPixels>"
                + "<GPano:CroppedAreaImageHeightPixels>1000</GPano:CroppedAreaImageHeightPixels>"
                + "</rdf:Description>");
        // The crop spans 1000..3000 across and 500..1500 down, inside the 4000 x 2000 full image,
        // and the projection is equirectangular.
        assertTrue(m.is360);
        assertEquals(4000, m.fullPanoWidthPixels);
        assertEquals(2000, m.fullPanoHeightPixels);
        assertEquals(2000, m.croppedAreaImageWidthPixels);
        assertEquals(1000, m.croppedAreaImageHeightPixels);
        assertEquals(1000, m.croppedAreaLeft);
        assertEquals(500, m.croppedAreaTop);
    }

    @Test
    public void noSphereGivesTheDefault() throws Exception {
        // Without any XMP segment the extractor returns the default object itself; assertSame
        // checks identity, not equal field values.
        assertSame(PhotoSphereMetadataExtractor.DEFAULT_METADATA, extract(null));
        // Not equirectangular, and a crop reaching out of the full image.
        assertSame(PhotoSphereMetadataExtractor.DEFAULT_METADATA, extract(
                "GPano:ProjectionType=\"cylindrical\" GPano:FullPanoWidthPixels=\"400\""
                + " GPano:FullPanoHeightPixels=\"200\""));
        // The projection qualifies here, but the crop starts at 300 and is 200 wide, so it ends at
        // 500, past the 400-pixel full width.
        assertSame(PhotoSphereMetadataExtractor.DEFAULT_METADATA, extract(
                "GPano:ProjectionType=\"equirectangular\" GPano:FullPanoWidthPixels=\"400\""
                + " GPano:FullPanoHeightPixels=\"200\" GPano:CroppedAreaLeftPixels=\"300\""
                + " GPano:CroppedAreaImageWidthPixels=\"200\""));
        // The default itself reports no 360 image, so every no-sphere case above also reads as not
        // 360.
        assertFalse(PhotoSphereMetadataExtractor.DEFAULT_METADATA.is360);
    }
}
