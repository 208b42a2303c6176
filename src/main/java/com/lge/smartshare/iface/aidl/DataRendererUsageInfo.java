/*
 * Records which package uses which renderer, together with the renderer's state and a player id,
 * and passes it between processes as a Parcelable. The fields are public and mutable, and the
 * constructor checks only the three strings.
 */
package com.lge.smartshare.iface.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DataRendererUsageInfo implements Parcelable {
	public String packageName = null;
	public String rendererId = null;
	public String rendererName = null;
	public int rendererState = 0;
	public int playerId = -1;
	
	public DataRendererUsageInfo(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Throws NullPointerException if packageName, rendererId or rendererName is null.
	 * rendererState and playerId are stored unchecked, so a playerId of -1 is accepted.
	 */
	public DataRendererUsageInfo(String packageName, String rendererId, String rendererName, int rendererState, int playerId) {
		if (packageName == null || rendererId == null || rendererName == null) {
			throw new NullPointerException();
		}
		
		this.packageName = packageName;
		this.rendererId = rendererId;
		this.rendererName = rendererName;
		this.rendererState = rendererState;
		this.playerId = playerId;
	}
	
	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Writes three strings, then two ints. readFromParcel reads them back in this same order.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(rendererId);
		dest.writeString(rendererName);
		dest.writeInt(rendererState);
		dest.writeInt(playerId);
	}
	
	/**
	 * Instances built from a parcel skip the constructor's null checks, so the fields hold
	 * whatever was written.
	 */
	private void readFromParcel(Parcel in) {
		packageName = in.readString();
		rendererId = in.readString();
		rendererName = in.readString();
		rendererState = in.readInt();
		playerId = in.readInt();
	}
	
	public static final Parcelable.Creator<DataRendererUsageInfo> CREATOR = new Parcelable.Creator<DataRendererUsageInfo>() {
		@Override public DataRendererUsageInfo createFromParcel(Parcel in) {
			return new DataRendererUsageInfo(in);
		}

		@Override public DataRendererUsageInfo[] newArray(int size) {
			return new DataRendererUsageInfo[size];
		}
	};
}
