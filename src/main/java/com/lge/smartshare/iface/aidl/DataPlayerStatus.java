/*
 * Holds a snapshot of a player's state, playback position and maximum position, and its volume
 * settings, and passes it between processes as a Parcelable. All four values are set once by the
 * constructor and read back only through getters. The nested DataVolumeInfo is written inside the
 * same parcel and read back using that class's loader.
 */
package com.lge.smartshare.iface.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DataPlayerStatus implements Parcelable {
	/**
	 * State values run from 0 to 7. A value read from a parcel is not checked against this range.
	 */
	public final static int STATE_UNKNOWN = 0;
	public final static int STATE_STOPPED = 1;
	public final static int STATE_PLAYING = 2;
	public final static int STATE_RECORDING = 3;
	public final static int STATE_TRANSITIONING = 4;
	public final static int STATE_PAUSED_PLAYBACK = 5;
	public final static int STATE_PAUSED_RECORDING = 6;
	public final static int STATE_NO_MEDIA_PRESENT = 7;
	
	private int mState = STATE_UNKNOWN;
	private int mPosition = 0;
	private int mMaxPosition = 0;
	/**
	 * May be null. writeParcelable and readParcelable carry a null through.
	 */
	private DataVolumeInfo mVolumeInfo = null;
	
	public DataPlayerStatus(int state, int position, int maxPosition,
			DataVolumeInfo volumeInfo) {
		mState = state;
		mPosition = position;
		mMaxPosition = maxPosition;
		mVolumeInfo = volumeInfo;
	}
	
	public DataPlayerStatus(Parcel in) {
		readFromParcel(in);
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * The field order must match readFromParcel.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mState);
		dest.writeInt(mPosition);
		dest.writeInt(mMaxPosition);
		dest.writeParcelable(mVolumeInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	
	private void readFromParcel(Parcel in) {
		mState = in.readInt();
		mPosition = in.readInt();
		mMaxPosition = in.readInt();
		// DataVolumeInfo's class loader is passed so that its CREATOR can be found when the parcel
		// is unmarshalled.
		mVolumeInfo = in.readParcelable(DataVolumeInfo.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<DataPlayerStatus> CREATOR = new Parcelable.Creator<DataPlayerStatus>() {
		@Override public DataPlayerStatus createFromParcel(Parcel in) {
			return new DataPlayerStatus(in);
		}

		@Override public DataPlayerStatus[] newArray(int size) {
			return new DataPlayerStatus[size];
		}
	};

	public int getState() {
		return mState;
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	public int getMaxPosition() {
		return mMaxPosition;
	}
	
	public DataVolumeInfo getVolumeInfo() {
		return mVolumeInfo;
	}
}
