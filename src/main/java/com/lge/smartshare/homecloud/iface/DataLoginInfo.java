package com.lge.smartshare.homecloud.iface;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for Account's login information
 */
public class DataLoginInfo implements Parcelable {

    private String name = null;                 // Account name
    /**
     * These defaults are used only before a constructor assigns the fields. Both constructors
     * overwrite all three.
     */
    private int connectionState = 3;            // Connection state
    private int disconnectionReason = -1;       // Disconnection reason

    /**
     * Constructor for Parcelable
     */
    public DataLoginInfo(Parcel in)
    {
        // Reads the fields in the same order writeToParcel writes them.
        readFromParcel(in);
    }

    public DataLoginInfo(String name,
                         int connectionState,
                         int disconnectionReason)
    {

        if(name == null) {
            new NullPointerException();
        }

        this.name = name;
        this.connectionState = connectionState;
        this.disconnectionReason = disconnectionReason;
    }

    /**
     * implement for Parcelable
     */
    public int describeContents() {
        return 0;
    } // end of describeContents()

    /**
     * implement for Parcelable
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, connectionState, disconnectionReason. readFromParcel must read
        // them back in this order.
        dest.writeString(name);
        dest.writeInt(connectionState);
        dest.writeInt(disconnectionReason);
    } // end of writeToParcel()

    /**
     * implement for Parcelable
     */
    public static final Parcelable.Creator<DataLoginInfo> CREATOR = new Parcelable.Creator<DataLoginInfo>() {
        public DataLoginInfo createFromParcel(Parcel in)
        {
            return new DataLoginInfo(in);
        } // end of createFromParcel()

        public DataLoginInfo[] newArray(int size) {
            return new DataLoginInfo[size];
        } // end of newArray()
    };

    /**
     * Private method to set parcel item
     */
    private void readFromParcel(Parcel in) {
        // Must mirror writeToParcel, one string and then two ints. Changing either method alone
        // corrupts unparceled objects.
        this.name = in.readString();
        this.connectionState = in.readInt();
        this.disconnectionReason = in.readInt();
    }

    /**
     * Getter for Account name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Getter for Connection state
     */
    public int getConnectionState()
    {
        return this.connectionState;
    }

    /**
     * Getter for Disconnection reason
     */
    public int getDisconnectionReason()
    {
        return this.disconnectionReason;
    }

}
