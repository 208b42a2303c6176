/*
 * Holds a volume range, step and current level as four ints and passes them between processes as a
 * Parcelable. A constructor sets the values once, and they are read only through getters. Nothing
 * checks that min ≤ current ≤ max or that step is positive.
 */
package com.lge.smartshare.iface.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DataVolumeInfo implements Parcelable {
	private int mMin = 0;
	private int mMax = 0;
	private int mStep = 0;
	private int mCurrent = 0;
	
	public DataVolumeInfo(int min, int max, int step, int current) {
		mMin = min;
		mMax = max;
		mStep = step;
		mCurrent = current;
	}
	
	public DataVolumeInfo(Parcel in) {
		readFromParcel(in);
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * The order min, max, step, current must match readFromParcel.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMin);
		dest.writeInt(mMax);
		dest.writeInt(mStep);
		dest.writeInt(mCurrent);
	}
	
	private void readFromParcel(Parcel in) {
		mMin = in.readInt();
		mMax = in.readInt();
		mStep = in.readInt();
		mCurrent = in.readInt();
	}
	
	public static final Parcelable.Creator<DataVolumeInfo> CREATOR = new Parcelable.Creator<DataVolumeInfo>() {
		@Override public DataVolumeInfo createFromParcel(Parcel in) {
			return new DataVolumeInfo(in);
		}

		@Override public DataVolumeInfo[] newArray(int size) {
			return new DataVolumeInfo[size];
		}
	};
	
	public int getMin() {
		return mMin;
	}
	
	public int getMax() {
		return mMax;
	}
	
	public int getStep() {
		return mStep;
	}
	
	public int getCurrent() {
		return mCurrent;
	}
}
