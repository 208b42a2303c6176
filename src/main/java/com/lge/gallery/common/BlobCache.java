package com.lge.gallery.common;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.Adler32;

/**
 * A file-backed cache of blobs keyed by 64-bit keys (the CRC-64 of the caller's key).
 *
 * It keeps an index file and two data files ("regions"). New blobs are appended to the active
 * region and recorded in its hash table in the index. When the active region is full (in bytes,
 * or half its table is used) the regions flip: the other one is emptied and becomes active, and
 * the old one is still read until the next flip. A blob read from the inactive region is copied
 * to the active one, so blobs in use survive the flips. Everything is on disk: a cache opened
 * again with the same path, sizes and version finds its blobs again.
 *
 * Index file: a header (magic, max entries, max bytes, active region, active entries, active
 * bytes, version, checksum of the header), then a table of maxEntries slots (key: 8 bytes,
 * offset in the data file: 4 bytes; offset 0 marks a free slot) for each region.
 * Data file: a magic, then records (key: 8, checksum of the data: 4, offset of the record: 4,
 * length: 4, data).
 *
 * Not thread-safe: callers serialize the calls on the cache object.
 */
public class BlobCache implements Closeable {
    private static final String TAG = "BlobCache";

    private static final int MAGIC_INDEX_FILE = 0xB3273030;
    private static final int MAGIC_DATA_FILE = 0xBD248510;

    // index header
    private static final int IH_MAGIC = 0;
    private static final int IH_MAX_ENTRIES = 4;
    private static final int IH_MAX_BYTES = 8;
    private static final int IH_ACTIVE_REGION = 12;
    private static final int IH_ACTIVE_ENTRIES = 16;
    private static final int IH_ACTIVE_BYTES = 20;
    private static final int IH_VERSION = 24;
    private static final int IH_CHECKSUM = 28;
    private static final int INDEX_HEADER_SIZE = 32;

    private static final int SLOT_SIZE = 12;

    private static final int DATA_HEADER_SIZE = 4;

    // blob header
    private static final int BH_KEY = 0;
    private static final int BH_CHECKSUM = 8;
    private static final int BH_OFFSET = 12;
    private static final int BH_LENGTH = 16;
    private static final int BLOB_HEADER_SIZE = 20;

    private final RandomAccessFile mIndexFile;
    private final RandomAccessFile mDataFile0;
    private final RandomAccessFile mDataFile1;
    private final MappedByteBuffer mIndexBuffer;

    private final int mMaxEntries;
    private final int mMaxBytes;
    private final int mVersion;

    private int mActiveRegion;
    private int mActiveEntries;
    private int mActiveBytes;

    private RandomAccessFile mActiveDataFile;
    private RandomAccessFile mInactiveDataFile;
    private int mActiveHashStart;
    private int mInactiveHashStart;

    private final byte[] mBlobHeader = new byte[BLOB_HEADER_SIZE];
    private final Adler32 mAdler32 = new Adler32();

    private BlobCacheStateChangedListener mListener;

    // Where the last findSlot() ended: the slot's position, and the data offset it holds (0 for
    // a free slot).
    private int mSlotOffset;
    private int mFileOffset;

    /**
     * Told when the blobs of the cache are dropped.
     */
    public interface BlobCacheStateChangedListener {
        /** The cache was found unusable (or of another version) and was emptied. */
        public void onReset();

        /** The regions flipped: the blobs of the older region are gone. */
        public void onFlipRegion();

        /** The cache was emptied on request (CacheManager.removeCache). */
        public void onCacheDeleted();
    }

    /**
     * A lookup that reads into the caller's buffer: set key (and optionally buffer); a successful
     * lookup sets length, and replaces buffer by a new array when it is too small.
     */
    public static class LookupRequest {
        public long key;
        public byte[] buffer;
        public int length;
    }

    /**
     * Opens the cache whose files are path + ".idx", path + ".0" and path + ".1", creating them
     * (or emptying them when they don't match maxEntries, maxBytes and version).
     */
    public BlobCache(String path, int maxEntries, int maxBytes, int version) throws IOException {
        mIndexFile = new RandomAccessFile(path + ".idx", "rw");
        mDataFile0 = new RandomAccessFile(path + ".0", "rw");
        mDataFile1 = new RandomAccessFile(path + ".1", "rw");
        mMaxEntries = maxEntries;
        mMaxBytes = maxBytes;
        mVersion = version;

        if (!loadIndex()) {
            resetCache();
            if (!loadIndex()) {
                closeAll();
                throw new IOException("unable to load index");
            }
        }
        mIndexBuffer = mIndexFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0,
                mIndexFile.length());
        mIndexBuffer.order(ByteOrder.LITTLE_ENDIAN);
        setActiveVariables();
    }

    public static void deleteFiles(String path) {
        deleteFileSilently(path + ".idx");
        deleteFileSilently(path + ".0");
        deleteFileSilently(path + ".1");
    }

    private static void deleteFileSilently(String path) {
        if (!new File(path).delete() && new File(path).exists()) {
            Log.w(TAG, "cannot delete " + path);
        }
    }

    public void setStateChangedListener(BlobCacheStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void close() {
        syncAll();
        closeAll();
    }

    private void closeAll() {
        Utils.closeSilently(mIndexFile);
        Utils.closeSilently(mDataFile0);
        Utils.closeSilently(mDataFile1);
    }

    // Reads the index header with plain file reads and checks it against the data files.
    private boolean loadIndex() {
        try {
            long indexLength = mIndexFile.length();
            if (indexLength != INDEX_HEADER_SIZE + (long) SLOT_SIZE * mMaxEntries * 2) {
                return false;
            }
            byte[] buf = new byte[INDEX_HEADER_SIZE];
            mIndexFile.seek(0);
            mIndexFile.readFully(buf);
            if (readInt(buf, IH_MAGIC) != MAGIC_INDEX_FILE
                    || readInt(buf, IH_MAX_ENTRIES) != mMaxEntries
                    || readInt(buf, IH_MAX_BYTES) != mMaxBytes
                    || readInt(buf, IH_VERSION) != mVersion
                    || readInt(buf, IH_CHECKSUM) != checkSum(buf, 0, IH_CHECKSUM)) {
                return false;
            }
            int region = readInt(buf, IH_ACTIVE_REGION);
            int entries = readInt(buf, IH_ACTIVE_ENTRIES);
            int bytes = readInt(buf, IH_ACTIVE_BYTES);
            if (region != 0 && region != 1 || entries < 0 || entries > mMaxEntries
                    || bytes < DATA_HEADER_SIZE || bytes > mMaxBytes) {
                return false;
            }
            if (!hasDataMagic(mDataFile0) || !hasDataMagic(mDataFile1)) {
                return false;
            }
            RandomAccessFile active = region == 0 ? mDataFile0 : mDataFile1;
            if (active.length() < bytes) {
                return false;
            }
            // Drop what was written after the last recorded blob.
            active.setLength(bytes);
            mActiveRegion = region;
            mActiveEntries = entries;
            mActiveBytes = bytes;
            return true;
        } catch (IOException ex) {
            Log.e(TAG, "loadIndex failed.", ex);
            return false;
        }
    }

    private static boolean hasDataMagic(RandomAccessFile file) throws IOException {
        if (file.length() < DATA_HEADER_SIZE) {
            return false;
        }
        byte[] buf = new byte[DATA_HEADER_SIZE];
        file.seek(0);
        file.readFully(buf);
        return readInt(buf, 0) == MAGIC_DATA_FILE;
    }

    // Writes empty index and data files.
    private void resetCache() throws IOException {
        mIndexFile.setLength(0);
        mIndexFile.setLength(INDEX_HEADER_SIZE + (long) SLOT_SIZE * mMaxEntries * 2);
        byte[] buf = new byte[INDEX_HEADER_SIZE];
        writeInt(buf, IH_MAGIC, MAGIC_INDEX_FILE);
        writeInt(buf, IH_MAX_ENTRIES, mMaxEntries);
        writeInt(buf, IH_MAX_BYTES, mMaxBytes);
        writeInt(buf, IH_ACTIVE_REGION, 0);
        writeInt(buf, IH_ACTIVE_ENTRIES, 0);
        writeInt(buf, IH_ACTIVE_BYTES, DATA_HEADER_SIZE);
        writeInt(buf, IH_VERSION, mVersion);
        writeInt(buf, IH_CHECKSUM, checkSum(buf, 0, IH_CHECKSUM));
        mIndexFile.seek(0);
        mIndexFile.write(buf);

        resetDataFile(mDataFile0);
        resetDataFile(mDataFile1);
        if (mListener != null) {
            mListener.onReset();
        }
    }

    private static void resetDataFile(RandomAccessFile file) throws IOException {
        byte[] magic = new byte[DATA_HEADER_SIZE];
        writeInt(magic, 0, MAGIC_DATA_FILE);
        file.setLength(0);
        file.write(magic);
    }

    /**
     * Drops every blob; the cache stays open and usable.
     */
    public void clear() throws IOException {
        for (int i = 0; i < SLOT_SIZE * mMaxEntries * 2; i++) {
            mIndexBuffer.put(INDEX_HEADER_SIZE + i, (byte) 0);
        }
        resetDataFile(mDataFile0);
        resetDataFile(mDataFile1);
        mActiveRegion = 0;
        mActiveEntries = 0;
        mActiveBytes = DATA_HEADER_SIZE;
        setActiveVariables();
        updateIndexHeader();
        if (mListener != null) {
            mListener.onCacheDeleted();
        }
    }

    private void setActiveVariables() {
        mActiveDataFile = (mActiveRegion == 0) ? mDataFile0 : mDataFile1;
        mInactiveDataFile = (mActiveRegion == 1) ? mDataFile0 : mDataFile1;
        int tableSize = SLOT_SIZE * mMaxEntries;
        mActiveHashStart = INDEX_HEADER_SIZE + mActiveRegion * tableSize;
        mInactiveHashStart = INDEX_HEADER_SIZE + (1 - mActiveRegion) * tableSize;
    }

    private void updateIndexHeader() {
        mIndexBuffer.putInt(IH_ACTIVE_REGION, mActiveRegion);
        mIndexBuffer.putInt(IH_ACTIVE_ENTRIES, mActiveEntries);
        mIndexBuffer.putInt(IH_ACTIVE_BYTES, mActiveBytes);
        byte[] buf = new byte[IH_CHECKSUM];
        for (int i = 0; i < IH_CHECKSUM; i++) {
            buf[i] = mIndexBuffer.get(i);
        }
        mIndexBuffer.putInt(IH_CHECKSUM, checkSum(buf, 0, IH_CHECKSUM));
    }

    // Empties the inactive region and makes it the active one.
    private void flipRegion() throws IOException {
        mActiveRegion = 1 - mActiveRegion;
        mActiveEntries = 0;
        mActiveBytes = DATA_HEADER_SIZE;
        setActiveVariables();
        for (int i = 0; i < SLOT_SIZE * mMaxEntries; i++) {
            mIndexBuffer.put(mActiveHashStart + i, (byte) 0);
        }
        mActiveDataFile.setLength(DATA_HEADER_SIZE);
        updateIndexHeader();
        if (mListener != null) {
            mListener.onFlipRegion();
        }
    }

    /**
     * Stores the blob under the key, replacing an earlier blob of the key.
     */
    public void insert(long key, byte[] data) throws IOException {
        if (DATA_HEADER_SIZE + BLOB_HEADER_SIZE + data.length > mMaxBytes) {
            throw new IOException("blob is too large: " + data.length);
        }
        if (mActiveBytes + BLOB_HEADER_SIZE + data.length > mMaxBytes
                || mActiveEntries * 2 >= mMaxEntries) {
            flipRegion();
        }
        if (!findSlot(key, mActiveHashStart)) {
            // A new key takes the free slot findSlot() stopped at.
            mActiveEntries++;
        }
        insertInternal(key, data, data.length);
    }

    // Appends the blob to the active region and points the slot found by findSlot() at it.
    private void insertInternal(long key, byte[] data, int length) throws IOException {
        byte[] header = mBlobHeader;
        int sum = checkSum(data, 0, length);
        writeLong(header, BH_KEY, key);
        writeInt(header, BH_CHECKSUM, sum);
        writeInt(header, BH_OFFSET, mActiveBytes);
        writeInt(header, BH_LENGTH, length);
        mActiveDataFile.seek(mActiveBytes);
        mActiveDataFile.write(header);
        mActiveDataFile.write(data, 0, length);

        mIndexBuffer.putLong(mSlotOffset, key);
        mIndexBuffer.putInt(mSlotOffset + 8, mActiveBytes);
        mActiveBytes += BLOB_HEADER_SIZE + length;
        updateIndexHeader();
    }

    /**
     * The blob of the key, or null if the cache doesn't hold it.
     */
    public byte[] lookup(long key) throws IOException {
        LookupRequest req = new LookupRequest();
        req.key = key;
        req.buffer = null;
        if (lookup(req)) {
            if (req.buffer.length == req.length) {
                return req.buffer;
            }
            byte[] result = new byte[req.length];
            System.arraycopy(req.buffer, 0, result, 0, req.length);
            return result;
        }
        return null;
    }

    /**
     * Reads the blob of req.key into req.buffer (a new array if it is null or too small) and sets
     * req.length; false if the cache doesn't hold it.
     */
    public boolean lookup(LookupRequest req) throws IOException {
        if (findSlot(req.key, mActiveHashStart)) {
            if (getBlob(mActiveDataFile, mFileOffset, req)) {
                return true;
            }
        }

        // The slot in the active table where the blob would be copied to.
        int insertOffset = mSlotOffset;

        if (findSlot(req.key, mInactiveHashStart)) {
            if (getBlob(mInactiveDataFile, mFileOffset, req)) {
                // Copy it to the active region if that needs no flip.
                if (mActiveBytes + BLOB_HEADER_SIZE + req.length > mMaxBytes
                        || mActiveEntries * 2 >= mMaxEntries) {
                    return true;
                }
                mSlotOffset = insertOffset;
                try {
                    if (mIndexBuffer.getInt(insertOffset + 8) == 0) {
                        mActiveEntries++;
                    }
                    insertInternal(req.key, req.buffer, req.length);
                } catch (IOException ex) {
                    Log.e(TAG, "cannot copy over", ex);
                }
                return true;
            }
        }
        return false;
    }

    // Reads and checks the record at offset of the file.
    private boolean getBlob(RandomAccessFile file, int offset, LookupRequest req)
            throws IOException {
        byte[] header = mBlobHeader;
        long oldPosition = file.getFilePointer();
        try {
            if (offset + BLOB_HEADER_SIZE > file.length()) {
                return false;
            }
            file.seek(offset);
            if (file.read(header) != BLOB_HEADER_SIZE) {
                return false;
            }
            long blobKey = readLong(header, BH_KEY);
            if (blobKey != req.key) {
                Log.w(TAG, "blob key does not match: " + blobKey);
                return false;
            }
            int sum = readInt(header, BH_CHECKSUM);
            int blobOffset = readInt(header, BH_OFFSET);
            if (blobOffset != offset) {
                Log.w(TAG, "blob offset does not match: " + blobOffset);
                return false;
            }
            int length = readInt(header, BH_LENGTH);
            if (length < 0 || length > mMaxBytes - offset - BLOB_HEADER_SIZE) {
                Log.w(TAG, "invalid blob length: " + length);
                return false;
            }
            if (req.buffer == null || req.buffer.length < length) {
                req.buffer = new byte[length];
            }
            byte[] blob = req.buffer;
            req.length = length;

            if (file.read(blob, 0, length) != length) {
                Log.w(TAG, "cannot read blob data");
                return false;
            }
            if (checkSum(blob, 0, length) != sum) {
                Log.w(TAG, "blob checksum does not match: " + sum);
                return false;
            }
            return true;
        } finally {
            file.seek(oldPosition);
        }
    }

    // Looks for the key in the table at hashStart (linear probing). True if found; either way
    // mSlotOffset is the slot where it stopped and mFileOffset its data offset.
    private boolean findSlot(long key, int hashStart) {
        int index = (int) (key % mMaxEntries);
        if (index < 0) {
            index += mMaxEntries;
        }
        int slot = index;
        while (true) {
            int offset = hashStart + slot * SLOT_SIZE;
            long candidateKey = mIndexBuffer.getLong(offset);
            int candidateOffset = mIndexBuffer.getInt(offset + 8);
            if (candidateOffset == 0) {
                mSlotOffset = offset;
                mFileOffset = 0;
                return false;
            } else if (candidateKey == key) {
                mSlotOffset = offset;
                mFileOffset = candidateOffset;
                return true;
            }
            if (++slot >= mMaxEntries) {
                slot = 0;
            }
            if (slot == index) {
                // A full table: only possible with a corrupted index.
                Log.w(TAG, "corrupted index: clear the slot.");
                mIndexBuffer.putInt(hashStart + slot * SLOT_SIZE + 8, 0);
            }
        }
    }

    private void syncIndex() {
        try {
            mIndexBuffer.force();
        } catch (Throwable t) {
            Log.w(TAG, "sync index failed", t);
        }
    }

    private void syncAll() {
        syncIndex();
        try {
            mDataFile0.getFD().sync();
        } catch (Throwable t) {
            Log.w(TAG, "sync data file 0 failed", t);
        }
        try {
            mDataFile1.getFD().sync();
        } catch (Throwable t) {
            Log.w(TAG, "sync data file 1 failed", t);
        }
    }

    private int checkSum(byte[] data, int offset, int nbytes) {
        mAdler32.reset();
        mAdler32.update(data, offset, nbytes);
        return (int) mAdler32.getValue();
    }

    private static int readInt(byte[] buf, int offset) {
        return (buf[offset] & 0xff)
                | ((buf[offset + 1] & 0xff) << 8)
                | ((buf[offset + 2] & 0xff) << 16)
                | ((buf[offset + 3] & 0xff) << 24);
    }

    private static long readLong(byte[] buf, int offset) {
        long result = buf[offset + 7] & 0xff;
        for (int i = 6; i >= 0; i--) {
            result = (result << 8) | (buf[offset + i] & 0xff);
        }
        return result;
    }

    private static void writeInt(byte[] buf, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buf[offset + i] = (byte) (value & 0xff);
            value >>= 8;
        }
    }

    private static void writeLong(byte[] buf, int offset, long value) {
        for (int i = 0; i < 8; i++) {
            buf[offset + i] = (byte) (value & 0xff);
            value >>= 8;
        }
    }
}
