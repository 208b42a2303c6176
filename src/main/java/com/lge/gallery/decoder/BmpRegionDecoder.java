/*
 * Decodes rectangular regions of uncompressed BMP images by parsing the header once, recording the
 * file offset of every stored pixel row, and, for each request, building a smaller BMP in memory
 * that BitmapFactory then decodes. Each constructor except the byte-array one runs a
 * parseHeaderInfo overload, which fills the width, height, bytes per pixel, the row offset table
 * and a copy of the bytes before the pixel data; mIsLoaded gates getWidth and getHeight. Region
 * reads go through the FileChannel taken from a FileInputStream, so only path and file-descriptor
 * instances produce regions, while stream and array instances get null. recycle closes the channel
 * and stream and drops the row table, so it has to come after the last decode.
 */
package com.lge.gallery.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.lge.gallery.common.BitmapUtils;
import com.lge.gallery.common.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * You can use <code>BmpRegionDecoder</code> to decode a rectangle region in an image.
 * 
 */
public class BmpRegionDecoder implements GalleryRegionDecoder {
    /**
     * Passed as the mimeType argument on every DecoderSwitcher call made here.
     */
    public static final String BMP = "bmp";
    private static final String TAG = "BMPRegionDecoder";

    /**
     * Records which constructor ran; decodeOriginal and decodeRealRegion switch on it to choose a
     * source.
     */
    private static final int INST_BY_NAME = 0x01;
    private static final int INST_BY_FD = 0x02;
    private static final int INST_BY_STREAM = 0x03;
    private static final int INST_BY_ARRAY = 0x04;

    // bmp only
    private static final int TOTAL_READ_DATA = 30;
    /**
     * The two bytes expected at offsets 0 and 1 before any other header field is read.
     */
    private static final byte MAGIC_KEY_1ST = 0x42;
    private static final byte MAGIC_KEY_2ND = 0x4D;
    /**
     * Byte offsets into the first 30 bytes: the pixel data start is at 10, the info header size at
     * 14, and the width at 18 with the height right after it; the bits-per-pixel field is at 28
     * for Windows and 24 for OS/2 headers, and the width and height fields are 4 or 2 bytes wide
     * respectively.
     */
    private static final int OFFSET_START_POS = 10;
    private static final int OFFSET_HEADER_SIZE = 14;
    private static final int OFFSET_LENGTH_INFO = 18;
    private static final int OFFSET_BYTES_PER_PIXEL_FOR_WIN = 28;
    private static final int OFFSET_BYTES_PER_PIXEL_FOR_OS2 = 24;
    private static final int SIZE_INFO_LENGTH_FOR_WIN = 4;
    private static final int SIZE_INFO_LENGTH_FOR_OS2 = 2;
    /**
     * Info headers shorter than this many bytes are treated as OS/2 by getBMPType.
     */
    private static final int MAGIC_MIN_HEADER_LEN = 40;
    private static final boolean PERFORMANCE_LOGGING = false;
    private static final int HEADER_SIZE_INFO_LEN = 4;
    private static final int OFFSET_FILE_SIZE = 2;
    private static final int TIME_OUT = 5000;
    /**
     * Copy of the first mStartPosition bytes, used by getRegionHeader as the template for every
     * region BMP.
     */
    private byte[] mBaseHeader;
    private int mHeaderSize;

    private static final int TYPE_NONE = 0;
    // for window BMPs
    private static final int TYPE_WINDOW = 1;
    // for OS/2 BMPs
    private static final int TYPE_OS2 = 2;
    /**
     * Target side length that manageDecodingOption passes to the sample-size computation.
     */
    private static final int MAX_SIZE = 1024;
    private static final boolean USE_REAL_IMAGE = true;
    Bitmap mRegionDecoder = null;

    private boolean isRecycled = false;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Set by manageDecodingOption and used as the divisor in convertRect.
     */
    private int mSampleSize = 1;
    private Paint mPaint = new Paint();

    Matrix mMatrix = new Matrix();
    private boolean mIsLoaded = false;
    /**
     * Byte offset of the first stored pixel row; hasValidLayout requires it to be positive.
     */
    private long mStartPosition = 0;
    /**
     * The bits-per-pixel field divided by 8 with integer division, so 24 bits give 3 and 32 bits
     * give 4.
     */
    private int mBytePerPixel = 0;
    /**
     * File offset of each stored row in file order; decodeRegionByFChannel treats entry 0 as the
     * bottom image row.
     */
    private ArrayList<Integer> mIndex = new ArrayList<Integer>();
    /**
     * Set only by the FileInputStream overload; it shares its position with mFIS.
     */
    private FileChannel mFChannel = null;
    /**
     * Kept open after parsing so the channel stays readable; recycle closes it.
     */
    private InputStream mFIS = null;
    /**
     * Windows field widths by default; the parser switches both values for OS/2 headers.
     */
    private int mCurrentSizeInfoLen = HEADER_SIZE_INFO_LEN;
    private int mCurrentOffsetBytePerPixel = OFFSET_BYTES_PER_PIXEL_FOR_WIN;
    private final int mInstanceBy;

    private String mFilePath;
    private FileDescriptor mFD;

    /**
     * Creates a new <code>BmpRegionDecoder</code> instance from a file
     * descriptor.
     * 
     * @param fd Original file descriptor.
     * @param isShareable Not used.
     * @throws IOException if the BMP header could not be parsed.
     */
    public BmpRegionDecoder(FileDescriptor fd, boolean isShareable) throws IOException {
        // The parse overloads report failure by returning false, which becomes an IOException
        // here.
        if (parseHeaderInfo(fd) == false) {
            Log.w(TAG, "Exception while parsing BMP file.");
            throw new IOException();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.outWidth = mWidth;
        options.outHeight = mHeight;
        prepareInstanceValues(options, options.outWidth, options.outHeight);

        // mFD is kept so that a request for the whole image can be decoded straight from the
        // descriptor.
        mInstanceBy = INST_BY_FD;
        mFD = fd;
    }

    /**
     * Creates a new <code>BmpRegionDecoder</code> from an
     * <code>InputStream</code>.
     * 
     * @param is The <code>InputStream</code> object that holds the unparsed
     *            image information.
     * @param isShareable Not used.
     * @throws IOException if the BMP header could not be parsed.
     */
    public BmpRegionDecoder(InputStream is, boolean isShareable) throws IOException {
        // Parsed without a FileChannel, so decodeRegion on this instance goes to
        // decodeRegionByStream.
        if (parseHeaderInfo(is) == false) {
            Log.w(TAG, "Exception while parsing BMP file.");
            throw new IOException();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.outWidth = mWidth;
        options.outHeight = mHeight;
        prepareInstanceValues(options, options.outWidth, options.outHeight);

        mInstanceBy = INST_BY_STREAM;
    }

    /**
     * Creates a new <code>BmpRegionDecoder</code> from a file path.
     * 
     * @param pathName Complete path name for the file to be decoded.
     * @param isShareable Not used.
     * @throws IOException if the BMP header could not be parsed.
     */
    public BmpRegionDecoder(String pathName, boolean isShareable) throws IOException {
        // The path is opened as a new FileInputStream, which this instance then holds in mFIS.
        if (parseHeaderInfo(pathName) == false) {
            Log.w(TAG, "Exception while parsing BMP file.");
            throw new IOException();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.outWidth = mWidth;
        options.outHeight = mHeight;
        prepareInstanceValues(options, options.outWidth, options.outHeight);

        mInstanceBy = INST_BY_NAME;
        mFilePath = pathName;
    }

    /**
     * Creates a new <code>BmpRegionDecoder</code> from a byte array. The data
     * is not parsed.
     * 
     * @param data Not used.
     * @param offset Not used.
     * @param length Not used.
     * @param isShareable Not used.
     * @throws IOException declared for symmetry with the other constructors.
     */
    public BmpRegionDecoder(byte[] data, int offset, int length, boolean isShareable)
            throws IOException {
        // Nothing is parsed here, so mIsLoaded stays false and getWidth and getHeight return 0.
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.outWidth = mWidth;
        options.outHeight = mHeight;
        prepareInstanceValues(options, options.outWidth, options.outHeight);

        mInstanceBy = INST_BY_ARRAY;
    }

    // Reads a little-endian unsigned value of the given byte length.
    private static int parseValue(byte[] buffer, int offset, int length) {
        // Example: bytes 0x36, 0x04 with length 2 give 0x36 | 0x04 << 8 = 1078; a 4-byte field
        // with its top bit set comes out negative.
        int result = 0;
        int value = 0;
        for (int index = 0; index < length; index++) {
            value = buffer[offset + index] & 0xff;
            result |= value << (index * 8);
        }
        return result;
    }

    /**
     * Zeroes the little-endian field, then writes the big-endian value bytes in reverse; {0x01,
     * 0x2C} becomes 0x2C, 0x01. Callers need value.length <= length, and BigInteger may add a
     * leading 0 byte, so 200 becomes {0x00, 0xC8} and takes two bytes.
     */
    private static void setHeaderValue(byte[] header, int startOffset, int length, byte[] value) {
        int valueLen = value.length;
        for (int i = 0; i < length; i++) {
            header[startOffset + i] = 0;
        }
        for (int i = 0; i < valueLen; i++) {
            header[startOffset + i] = value[valueLen - 1 - i];
        }
    }

    // Checks the parsed dimensions and the pixel data layout against the
    // decodable size and, when known (fileSize >= 0), the file size.
    private boolean hasValidLayout(long fileSize) {
        // Rejects non-positive sizes or start offsets and images whose pixel count exceeds
        // DecoderSwitcher's limit.
        if (mWidth <= 0 || mHeight <= 0 || mStartPosition <= 0
                || !DecoderSwitcher.isDecodableBMP(mWidth, mHeight)) {
            return false;
        }
        // Rows are padded to a multiple of 4 bytes: width 5 at 3 bytes gives 15, which rounds up
        // to 16, so the pixel data needs start + 16 * height bytes.
        long rowSize = (long) mWidth * mBytePerPixel;
        rowSize += (4 - rowSize % 4) % 4;
        return fileSize < 0 || mStartPosition + rowSize * mHeight <= fileSize;
    }

    /**
     * Only the header length decides the type; anything below 40 counts as OS/2.
     */
    private static int getBMPType(int headerLength) {
        int type = TYPE_WINDOW;
        if (headerLength < MAGIC_MIN_HEADER_LEN) {
            type = TYPE_OS2;
        }
        return type;
    }

    /**
     * Returns false for a null or empty path or a missing file; otherwise the stream opened here
     * becomes mFIS.
     */
    private boolean parseHeaderInfo(String pathName) {
        boolean result = false;
        if (pathName == null || pathName.equals("")) {
            return result;
        }
        File file = new File(pathName);
        if (file.exists()) {
            try {
                result = parseHeaderInfo(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Wraps the descriptor so that the FileInputStream overload can take a channel from it.
     */
    private boolean parseHeaderInfo(FileDescriptor fd) {
        boolean result = false;
        if (fd == null) { // invalid parameter
            return result;
        }
        return parseHeaderInfo(new FileInputStream(fd));
    }

    private boolean parseHeaderInfo(FileInputStream stream) {
        boolean result = false;
        if (stream == null) {
            return result;
        }
        try {
            // Assigned before reading so that the catch block and recycle can close it.
            mFIS = stream;
            byte[] buff = new byte[TOTAL_READ_DATA];
            // read the first TOTAL_READ_DATA bytes
            if (((mFIS.read(buff)) < 0)) {
                result = false;
            } else if ((buff[0] == MAGIC_KEY_1ST) && (buff[1] == MAGIC_KEY_2ND)) {

                // The pixel data must start right after the info header, for example 14 + 40 = 54,
                // so files with anything between the two are rejected.
                mStartPosition = parseValue(buff, OFFSET_START_POS, HEADER_SIZE_INFO_LEN);
                mHeaderSize = parseValue(buff, OFFSET_HEADER_SIZE, HEADER_SIZE_INFO_LEN);
                if (mHeaderSize + OFFSET_HEADER_SIZE != mStartPosition) {
                    result = false;
                } else {

                    if (getBMPType(mHeaderSize) == TYPE_OS2) {
                        mCurrentSizeInfoLen = SIZE_INFO_LENGTH_FOR_OS2;
                        mCurrentOffsetBytePerPixel = OFFSET_BYTES_PER_PIXEL_FOR_OS2;
                    }

                    // A 4-byte height with its top bit set parses as negative, and hasValidLayout
                    // then rejects it.
                    mWidth = parseValue(buff, OFFSET_LENGTH_INFO, mCurrentSizeInfoLen);
                    mHeight = parseValue(buff, OFFSET_LENGTH_INFO + mCurrentSizeInfoLen,
                            mCurrentSizeInfoLen);
                    mBytePerPixel = parseValue(buff, mCurrentOffsetBytePerPixel, 2) / 8;

                    // The channel size lets hasValidLayout confirm that every row lies inside the
                    // file.
                    mFChannel = ((FileInputStream) mFIS).getChannel();
                    if (!hasValidLayout(mFChannel.size())) {
                        result = false;
                    } else {
                        // Example: width 5 at 3 bytes per pixel gives 15 % 4 = 3, so 1 pad byte
                        // and offsets start, start + 16, start + 32 and so on.
                        int padbytes = (mWidth * mBytePerPixel) % 4;
                        padbytes = padbytes == 0 ? 0 : 4 - padbytes;
                        long tempPos = mStartPosition;
                        for (int i = 0; i < mHeight; i++) {
                            mIndex.add((int) tempPos);
                            tempPos = (long) ((mWidth * mBytePerPixel) + padbytes + tempPos);
                        }

                        // Rewinds to offset 0 so that the copied template holds the file header
                        // and info header rather than the bytes after the first read.
                        mFChannel.position(0);
                        ByteBuffer bb = ByteBuffer.allocate((int) mStartPosition);
                        mFChannel.read(bb);
                        mBaseHeader = bb.array();

                        // Set only once every check and read has succeeded.
                        mIsLoaded = true;
                        result = true;
                    }
                }
            } else { // not supported file
                // On a wrong magic the stream is closed here; mFChannel has not been taken yet.
                Log.w(TAG, "The file is not BMP format.");
                mFIS.close();
                result = false;
            }

        } catch (Exception e) {
            // Any I/O or parsing exception ends in false, with both the stream and the channel
            // closed.
            e.printStackTrace();
            result = false;
            close(mFIS);
            close(mFChannel);
        }
        return result;
    }

    /**
     * Swallows close errors, because it runs only on paths that already report failure.
     */
    private void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same checks as the FileInputStream overload, but with no channel and no file-size bound;
     * after the first 30 bytes it reads the next mStartPosition bytes into mBaseHeader.
     */
    private boolean parseHeaderInfo(InputStream is) {
        boolean result = false;
        if (is == null) {
            return result;
        }
        try {
            mFIS = is;
            byte[] buff = new byte[TOTAL_READ_DATA];

            // read the first TOTAL_READ_DATA bytes
            if (((mFIS.read(buff)) < 0)) {
                result = false;
            } else if ((buff[0] == MAGIC_KEY_1ST) && (buff[1] == MAGIC_KEY_2ND)) {
                mStartPosition = parseValue(buff, OFFSET_START_POS, HEADER_SIZE_INFO_LEN);

                mHeaderSize = parseValue(buff, OFFSET_HEADER_SIZE, HEADER_SIZE_INFO_LEN);
                if (mHeaderSize + OFFSET_HEADER_SIZE != mStartPosition) {
                    result = false;
                } else {
                    if (getBMPType(mHeaderSize) == TYPE_OS2) {
                        mCurrentSizeInfoLen = SIZE_INFO_LENGTH_FOR_OS2;
                        mCurrentOffsetBytePerPixel = OFFSET_BYTES_PER_PIXEL_FOR_OS2;
                    }
                    int width = parseValue(buff, OFFSET_LENGTH_INFO, mCurrentSizeInfoLen);
                    int height = parseValue(buff, OFFSET_LENGTH_INFO + mCurrentSizeInfoLen,
                            mCurrentSizeInfoLen);
                    mWidth = width;
                    mHeight = height;
                    mBytePerPixel = parseValue(buff, mCurrentOffsetBytePerPixel, 2) / 8;
                    // -1 skips the file-size comparison in hasValidLayout.
                    if (!hasValidLayout(-1)) {
                        return false;
                    }
                    int padbytes = (mWidth * mBytePerPixel) % 4;
                    padbytes = padbytes == 0 ? 0 : 4 - padbytes;
                    long tempPos = mStartPosition;
                    for (int i = 0; i < mHeight; i++) {
                        mIndex.add((int) tempPos);
                        tempPos = (long) ((mWidth * mBytePerPixel) + padbytes + tempPos);
                    }
                    byte[] bb = new byte[(int) mStartPosition];
                    if (((mFIS.read(bb)) < 0)) {
                        result = false;
                    } else {
                        mBaseHeader = bb;
                        mIsLoaded = true;
                        result = true;
                    }
                }
            } else { // not supported file
                Log.w(TAG, "The file is not BMP format.");
                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    @Override
    /**
     * @see android.graphics.BitmapRegionDecoder
     */
    public int getHeight() {
        // Returns 0 before a successful parse and after recycle.
        if (mIsLoaded) {
            return mHeight;
        }
        return 0;
    }

    @Override
    /**
     * @see android.graphics.BitmapRegionDecoder
     */
    public int getWidth() {
        if (mIsLoaded) {
            return mWidth;
        }
        return 0;
    }

    /**
     * Decodes the whole image with BitmapFactory from the path or descriptor; stream and array
     * instances get null.
     */
    private Bitmap decodeOriginal(BitmapFactory.Options options) {
        Bitmap bitmap = null;
        switch (mInstanceBy) {
            case INST_BY_NAME:
                bitmap = DecoderSwitcher.decodeFile(mFilePath, options, BMP);
                break;
            case INST_BY_FD:
                bitmap = DecoderSwitcher.decodeFileDescriptor(mFD, null, options, BMP);
                break;
            case INST_BY_STREAM:
                break;
            case INST_BY_ARRAY:
                break;
            default:
                break;
        }
        return bitmap;
    }

    /**
     * The result holds the header plus padded rows; for example, header 54, width 5, 3 bytes per
     * pixel, pad 1 and height 2 give 54 + 16 * 2 = 86. Only the file size at offset 2, the width
     * and the height are rewritten; every other header field keeps the source file's value.
     */
    private byte[] getRegionHeader(int width, int height, int padbytes) {
        byte[] temp = new byte[mBaseHeader.length
                + ((mBytePerPixel * width + padbytes) * (height))];
        System.arraycopy(mBaseHeader, 0, temp, 0, mBaseHeader.length);

        // Set size of BMP file
        setHeaderValue(temp, OFFSET_FILE_SIZE, SIZE_INFO_LENGTH_FOR_WIN,
                new BigInteger(Integer.toHexString(temp.length), 16).toByteArray());

        // Set width of BMP
        setHeaderValue(temp, OFFSET_LENGTH_INFO, mCurrentSizeInfoLen, new BigInteger(
                Integer.toHexString(width), 16).toByteArray());

        // Set height of BMP
        setHeaderValue(temp, OFFSET_LENGTH_INFO + mCurrentSizeInfoLen, mCurrentSizeInfoLen,
                new BigInteger(Integer.toHexString(height), 16).toByteArray());
        return temp;
    }

    /**
     * Reads only the requested rows and columns from the channel into a new BMP in memory and
     * decodes that.
     */
    private Bitmap decodeRegionByFChannel(Rect rect, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        Bitmap tBitmap = null;

        // inBitmap is detached before decoding; inBitmapSupported reports false for this class.
        if (options.inBitmap != null) {
            tBitmap = options.inBitmap;
            options.inBitmap = null;
        }

        int width = rect.width();
        int height = rect.height();

        // Only the size is compared, so any rect as large as the image is sent to decodeOriginal.
        if (width == mWidth && height == mHeight) {
            bitmap = decodeOriginal(options);
        } else {
            FileChannel fc = mFChannel;
            // Holds one row of requested pixels without padding; padbytes is computed for the
            // region's width, not the source width.
            ByteBuffer buffer = ByteBuffer.allocate(mBytePerPixel * width);
            int padbytes = (width * mBytePerPixel) % 4;
            padbytes = padbytes == 0 ? 0 : 4 - padbytes;

            byte[] temp = getRegionHeader(width, height, padbytes);

            try {
                int targetPosition = mBaseHeader.length;
                for (int i = 0; i < height; i++) {
                    // Example: with 100 rows and rect top 40, bottom 60, i = 0 reads mIndex[40]
                    // and i = 19 reads mIndex[59], so the region's lowest row is written first,
                    // and each read starts rect.left pixels into its row.
                    fc.position((((Integer) mIndex.get(mIndex.size() - rect.bottom + i))
                            .intValue()) + rect.left * mBytePerPixel);
                    fc.read(buffer);
                    System.arraycopy(buffer.array(), 0, temp, targetPosition, mBytePerPixel * width);
                    targetPosition += mBytePerPixel * width;
                    for (int jk = 0; jk < padbytes; jk++) {
                        temp[targetPosition++] = 0;
                    }
                    // Resets the position so that the next read refills the buffer from index 0.
                    buffer.clear();
                }

                // Exceptions from the channel or the decoder are printed and leave bitmap null.
                bitmap = DecoderSwitcher.decodeByteArray(temp, 0, temp.length, options, BMP);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hands the caller's inBitmap back after the cropped decode, whether or not it
            // succeeded.
            options.inBitmap = tBitmap;
            if (bitmap == null) {
                Log.w(TAG, "w=" + width + ", height=" + height);
                Log.w(TAG, "padbytes=" + padbytes);
            }
        }
        return bitmap;
    }

    private Bitmap decodeRegionByStream(Rect rect, BitmapFactory.Options options) {
        return null;
    }

    /**
     * Path and descriptor instances use the channel reader; the others go to decodeRegionByStream.
     */
    private Bitmap decodeRealRegion(Rect rect, BitmapFactory.Options options) {
        boolean useChannel = (mInstanceBy == INST_BY_NAME || mInstanceBy == INST_BY_FD);
        return useChannel ? decodeRegionByFChannel(rect, options) : decodeRegionByStream(rect,
                options);
    }

    @Override
    /**
     * @see android.graphics.BitmapRegionDecoder
     */
    public Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        return decodeRealRegion(rect, options);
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
        // mIndex is set to null here, so recycle may run only once and only after the last
        // decodeRegion.
        mIndex.clear();
        mIndex = null;
        if (mFChannel != null) {
            try {
                mFChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFChannel = null;
        }
        if (mFIS != null) {
            try {
                mFIS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFIS = null;
        }

        if (mRegionDecoder != null) {
            mRegionDecoder.recycle();
            mRegionDecoder = null;
        }
        isRecycled = true;
        mIsLoaded = false;
    }

    /**
     * Matches decodeRegionByFChannel, which never decodes into options.inBitmap.
     */
    @Override
    public boolean inBitmapSupported() {
        return false;
    }

    private void prepareInstanceValues(BitmapFactory.Options options, int originalWidth,
            int originalHeight) {
    }

    /**
     * Scales a rect into sampled coordinates; a sample size of 2 turns (100, 50, 300, 250) into
     * (50, 25, 150, 125).
     */
    private Rect convertRect(Rect rect) {
        Log.i(TAG, "Original Rect=" + rect);
        int reqW = rect.width() / mSampleSize;
        int reqH = rect.height() / mSampleSize;
        int left = rect.left / mSampleSize;
        int top = rect.top / mSampleSize;
        Rect out = new Rect(left, top, left + reqW, top + reqH);
        Log.i(TAG, "Converted Rect=" + out);
        return out;
    }

    /**
     * The sample size comes from options.outWidth and outHeight against MAX_SIZE; anti-aliasing
     * and dithering are enabled only when downsampling.
     */
    private void manageDecodingOption(BitmapFactory.Options options, int width, int height) {
        options.inSampleSize = BitmapUtils.computeSampleSizeLarger(options.outWidth,
                options.outHeight, MAX_SIZE);
        mSampleSize = options.inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        if (mSampleSize > 1) {
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
        }
    }

    private void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * A ratio of 1 or less gives 1; above 8 it is rounded down to a multiple of 8, so 20000 by
     * 1000 with 1024 gives 19 and then 16.
     */
    public static int computeSampleSizeLarger(int w, int h, int minSideLength) {
        int initialSize = Math.max(w / minSideLength, h / minSideLength);
        if (initialSize <= 1) {
            return 1;
        }
        return initialSize <= 8 ? Utils.prevPowerOf2(initialSize)
                : initialSize / 8 * 8;
    }

}
