package com.lge.bnr.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the LG backup framework's BNRZipByteData: a chunk of backup data sent to the LG
 * Backup app, the name of the file it belongs to, a buffer and how many of its bytes are data.
 */
public class BNRZipByteData implements Parcelable {
    private final String mFileName;
    private byte[] mBytes;
    private int mReadByte;

    public BNRZipByteData(String fileName) {
        mFileName = fileName;
    }

    private BNRZipByteData(Parcel in) {
        mFileName = in.readString();
        mReadByte = in.readInt();
        mBytes = in.createByteArray();
    }

    public void set_byte(byte[] bytes) {
        mBytes = bytes;
    }

    public void set_ReadByte(int readByte) {
        mReadByte = readByte;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the data bytes of the buffer are sent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFileName);
        dest.writeInt(mReadByte);
        dest.writeByteArray(mBytes, 0, mBytes == null ? 0 : Math.min(mReadByte, mBytes.length));
    }

    public static final Parcelable.Creator<BNRZipByteData> CREATOR =
            new Parcelable.Creator<BNRZipByteData>() {
                @Override
                public BNRZipByteData createFromParcel(Parcel in) {
                    return new BNRZipByteData(in);
                }

                @Override
                public BNRZipByteData[] newArray(int size) {
                    return new BNRZipByteData[size];
                }
            };
}
