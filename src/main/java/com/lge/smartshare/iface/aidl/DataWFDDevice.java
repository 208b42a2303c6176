/*
 * Carries an id, display name and network type for a WFD device across processes as a Parcelable.
 * It has the same fields, constants and parcel layout as DataRenderer but is a separate type.
 */
package com.lge.smartshare.iface.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DataWFDDevice implements Parcelable {
	/**
	 * These repeat DataRenderer's network types, from -1 for unknown to 3 for all. The two sets
	 * are separate, so a change to one does not reach the other.
	 */
	public static final int NETWORK_TYPE_UNKNOWN = -1;
	public static final int NETWORK_TYPE_WIFI = 0;
	public static final int NETWORK_TYPE_WIFI_P2P = 1;
	public static final int NETWORK_TYPE_MOBILE = 2;
	public static final int NETWORK_TYPE_ALL = 3;
	
	private String mId = null;
	private String mName = null;
	private int mNetworkType = NETWORK_TYPE_UNKNOWN;
	
	public DataWFDDevice(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Throws NullPointerException on a null id or name. networkType is stored unchecked.
	 */
	public DataWFDDevice(String id, String name, int networkType) {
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeInt(mNetworkType);
	}
	
	/**
	 * Reads id, name, then network type, matching writeToParcel. This path skips the constructor's
	 * null checks.
	 */
	private void readFromParcel(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		mNetworkType = in.readInt();
	}
	
	public static final Parcelable.Creator<DataWFDDevice> CREATOR = new Parcelable.Creator<DataWFDDevice>() {
		@Override
		public DataWFDDevice createFromParcel(Parcel in) {
			return new DataWFDDevice(in);
		}

		@Override
		public DataWFDDevice[] newArray(int size) {
			return new DataWFDDevice[size];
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
