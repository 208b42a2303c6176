/*
 * Holds a package's name, version string and version code, plus a fail code, and moves them
 * through a Parcel in one fixed field order that the private constructor reads back in the same
 * order.
 */
package com.lge.bnr.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the LG backup framework's BNRFailItem: the result of an app's backup or restore
 * (its package and version, and the failure code, 0 for success), sent to the LG Backup app.
 */
public class BNRFailItem implements Parcelable {
    private int mFailCode;
    private String mPackageNm;
    private String mPackageVersion;
    private int mPackageVersionCode;

    public BNRFailItem() {
    }

    private BNRFailItem(Parcel in) {
        mFailCode = in.readInt();
        mPackageNm = in.readString();
        mPackageVersion = in.readString();
        mPackageVersionCode = in.readInt();
    }

    public void setFailCode(int failCode) {
        mFailCode = failCode;
    }

    public void setPackageNm(String packageNm) {
        mPackageNm = packageNm;
    }

    public void setPackageVersion(String packageVersion) {
        mPackageVersion = packageVersion;
    }

    public void setPackageVersionCode(int packageVersionCode) {
        mPackageVersionCode = packageVersionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFailCode);
        dest.writeString(mPackageNm);
        dest.writeString(mPackageVersion);
        dest.writeInt(mPackageVersionCode);
    }

    public static final Parcelable.Creator<BNRFailItem> CREATOR =
            new Parcelable.Creator<BNRFailItem>() {
                @Override
                public BNRFailItem createFromParcel(Parcel in) {
                    return new BNRFailItem(in);
                }

                @Override
                public BNRFailItem[] newArray(int size) {
                    return new BNRFailItem[size];
                }
            };
}
