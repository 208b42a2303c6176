/*
 * Identifies a playback target by id, display name and network type, and passes it between
 * processes as a Parcelable. The public constructor requires a non-null id and name. The parcel
 * constructor restores the three fields in the order they were written.
 */
package com.lge.smartshare.iface.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DataRenderer implements Parcelable {
	/**
	 * Fixed id and name that stand for the device itself.
	 */
	public static final String LOCAL_RENDERER_ID = "DataRenderer.local";
	public static final String LOCAL_RENDERER_NAME = "MY DEVICE";
	
	/**
	 * NETWORK_TYPE_ALL is a value of its own, 3, not a bit combination of the other values.
	 */
	public static final int NETWORK_TYPE_UNKNOWN = -1;
	public static final int NETWORK_TYPE_WIFI = 0;
	public static final int NETWORK_TYPE_WIFI_P2P = 1;
	public static final int NETWORK_TYPE_MOBILE = 2;
	public static final int NETWORK_TYPE_ALL = 3;
	
	private String mId = null;
	private String mName = null;
	private int mNetworkType = NETWORK_TYPE_UNKNOWN;
	
	public DataRenderer(Parcel in) {
		readFromParcel(in);
	}
	
	public DataRenderer(String id, String name, int networkType) {
		// Throws on a null id or name. networkType is stored as given, without a range check.
		if (id == null || name == null) {
			throw new NullPointerException();
		}
		
		mId = id;
		mName = name;
		mNetworkType = networkType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order id, name, network type must match readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeInt(mNetworkType);
	}
	
	private void readFromParcel(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		mNetworkType = in.readInt();
	}
	
	public static final Parcelable.Creator<DataRenderer> CREATOR = new Parcelable.Creator<DataRenderer>() {
		@Override
		public DataRenderer createFromParcel(Parcel in) {
			return new DataRenderer(in);
		}

		@Override
		public DataRenderer[] newArray(int size) {
			return new DataRenderer[size];
		}
	};

	public String getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}

	public int getNetworkType() {
		return mNetworkType;
	}
}
