package com.lge.smartshare.homecloud.iface;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for cloud server item
 */
public class DataCloudServer implements Parcelable {

    private String id = null;           // Server ID
    private String name = null;         // Server Name
    /**
     * Stored as received. This class gives the value no further meaning.
     */
    private int isSameNet = 0;          // Same server and Network?
    private int isSelected = 0;         // This server is selected

    /**
     * Constructor for Parcelable
     */
    public DataCloudServer(Parcel in)
    {
        // Reads the fields in the order writeToParcel writes them.
        readFromParcel(in);
    }

    /**
     * Constructor for Data Homecloud server
     */
    public DataCloudServer(String serverId,
                           String serverName,
                           int isSameNetwork,
                           int isSelected)
    {
        if (serverId == null || serverName == null)
        {
            new NullPointerException();
        }

        this.id = serverId;
        this.name = serverName;
        this.isSameNet = isSameNetwork;
        this.isSelected = isSelected;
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
        // The write order is id, name, isSameNet, isSelected. readFromParcel must read in the same
        // order, or fields get swapped across the process boundary.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(isSameNet);
        dest.writeInt(isSelected);
    } // end of writeToParcel()

    /**
     * implement for Parcelable
     */
    public static final Parcelable.Creator<DataCloudServer> CREATOR = new Parcelable.Creator<DataCloudServer>() {

        public DataCloudServer createFromParcel(Parcel in)
        {
            return new DataCloudServer(in);
        } // end of createFromParcel()

        public DataCloudServer[] newArray(int size) {
            return new DataCloudServer[size];
        } // end of newArray()
    };

    /**
     * Private method to set parcel item
     */
    private void readFromParcel(Parcel in) {
        // Must mirror writeToParcel exactly, two strings and then two ints. Adding a field means
        // changing both methods together.
        this.id = in.readString();
        this.name = in.readString();
        this.isSameNet = in.readInt();
        this.isSelected = in.readInt();
    }

    /**
     * Public method to get server id
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * Public method to get server name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Public method to get the result that is if server and network are same
     */
    public int getIsSameNet()
    {
        return this.isSameNet;
    }

    /**
     * Public method to get the result that is selected or not
     */
    public int getIsSelected()
    {
        return this.isSelected;
    }

}
