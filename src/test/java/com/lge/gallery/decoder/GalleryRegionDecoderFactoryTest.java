/*
 * Writes an 8 x 4 image in which each pixel has its own colour, once as a hand-built BMP and once
 * as a PNG compressed from a Bitmap. It then asks GalleryRegionDecoderFactory for a decoder by
 * MIME type. assertRegion checks the decoder's reported size, and that a decoded 4 x 2 region
 * holds the source pixels at the right offsets. BMP goes to BmpRegionDecoder, also when the MIME
 * type is null, and PNG goes to BitmapRegionDecoderWrapper. NATIVE graphics mode makes Robolectric
 * encode and decode real pixel data.
 */
package com.lge.gallery.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The factory picks the decoder by MIME type, and the decoder cuts the wanted region out of a
 * real image file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryRegionDecoderFactoryTest {
    private static final int W = 8;
    private static final int H = 4;

    // A distinct colour for every pixel.
    private static int color(int x, int y) {
        // For this 8 x 4 image x * 30 is at most 210 and y * 60 at most 180, so both channels stay
        // within one byte without wrapping.
        return Color.rgb(x * 30, y * 60, 200);
    }

    private static File file(String name) throws IOException {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** A 24-bit bottom-up BMP file of W x H pixels. */
    private static File writeBmp(String name) throws IOException {
        // BMP rows are padded to a multiple of four bytes; 8 pixels x 3 bytes = 24 bytes is
        // already a multiple of 4, so rowSize is 24 and the padding loop writes nothing here.
        int rowSize = (W * 3 + 3) / 4 * 4;
        // 54 bytes is the 14-byte file header plus the 40-byte info header, and the pixel array
        // follows them; BMP fields are little-endian.
        ByteBuffer b = ByteBuffer.allocate(54 + rowSize * H).order(ByteOrder.LITTLE_ENDIAN);
        // File header: the "BM" signature, the total file size, four reserved zero bytes, and the
        // offset 54 at which pixel data starts.
        b.put((byte) 'B').put((byte) 'M').putInt(54 + rowSize * H).putInt(0).putInt(54);
        // Info header: its own size 40, width, a positive height that marks bottom-up row order,
        // one plane, 24 bits per pixel, no compression, the image data size, two resolution
        // fields, and zero palette and important-colour counts.
        b.putInt(40).putInt(W).putInt(H).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(rowSize * H).putInt(2835).putInt(2835).putInt(0).putInt(0);
        // Rows go from y = H - 1 down to 0 because a positive height means the first stored row is
        // the bottom one; each pixel is stored as blue, green, red.
        for (int y = H - 1; y >= 0; y--) {
            for (int x = 0; x < W; x++) {
                int c = color(x, y);
                b.put((byte) Color.blue(c)).put((byte) Color.green(c)).put((byte) Color.red(c));
            }
            for (int p = W * 3; p < rowSize; p++) {
                b.put((byte) 0);
            }
        }
        File file = file(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        return file;
    }

    /**
     * PNG is lossless and ignores the quality argument, so the decoded pixels match color(x, y)
     * exactly.
     */
    private static File writePng(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                bitmap.setPixel(x, y, color(x, y));
            }
        }
        File file = file(name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static void assertRegion(GalleryRegionDecoder decoder) {
        assertEquals(W, decoder.getWidth());
        assertEquals(H, decoder.getHeight());
        // The rect (2,1)-(6,3) has exclusive right and bottom edges, so the region is 4 x 2. Its
        // pixel (0,0) is source (2,1), and its pixel (3,1) is source (2+3, 1+1) = (5,2).
        Bitmap region = decoder.decodeRegion(new Rect(2, 1, 6, 3), new BitmapFactory.Options());
        assertEquals(4, region.getWidth());
        assertEquals(2, region.getHeight());
        assertEquals(color(2, 1), region.getPixel(0, 0));
        assertEquals(color(5, 2), region.getPixel(3, 1));
    }

    @Test
    public void bmpGoesToTheBmpDecoder() throws IOException {
        String path = writeBmp("a.bmp").getPath();
        // The MIME type goes both to getFactory, which picks the factory, and to newInstance,
        // which opens the file path.
        GalleryRegionDecoder decoder = GalleryRegionDecoderFactory.getFactory("image/x-ms-bmp")
                .newInstance(path, false, "image/x-ms-bmp");
        assertTrue(decoder instanceof BmpRegionDecoder);
        assertRegion(decoder);
        // Without a MIME type the file name tells.
        assertTrue(GalleryRegionDecoderFactory.getFactory(null)
                .newInstance(path, false, null) instanceof BmpRegionDecoder);
    }

    @Test
    public void otherTypesGoToThePlatformDecoder() throws IOException {
        String path = writePng("a.png").getPath();
        // A PNG goes to the platform-backed wrapper, and the same region check must pass, so both
        // decoders agree on size and pixel layout.
        GalleryRegionDecoder decoder = GalleryRegionDecoderFactory.getFactory("image/png")
                .newInstance(path, false, "image/png");
        assertTrue(decoder instanceof BitmapRegionDecoderWrapper);
        assertRegion(decoder);
    }
}
