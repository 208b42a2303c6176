/*
 * Holds one location row (an ID, a latitude/longitude pair and an address), with each field tagged
 * with its column name through Entry.Column.
 */
package com.lge.gallery.util;

import com.lge.gallery.common.Entry;

public class LocationEntry {
    @Entry.Column("latitude") public double latitude;
    @Entry.Column("longitude") public double longitude;
    @Entry.Column("_id") public int _id;
    @Entry.Column("address") public String address;
    
    public LocationEntry(int id, double latitude, double longitude, String address) {
        this._id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
    

    /**
     * Sets _id to 0 for entries built without a row ID.
     */
    public LocationEntry(double latitude, double longitude, String address) {
        this._id = 0;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
    
    /**
     * Needs a point that is not exactly (0.0, 0.0) by MapUtils.isValidLocation and a non-empty
     * address; a single coordinate at zero is still valid.
     */
    public boolean isValid() {
        return MapUtils.isValidLocation(latitude, longitude) && address != null && !"".equals(address);
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("_id = ");
        buffer.append(_id);
        buffer.append(", latitude = ");
        buffer.append(latitude);
        buffer.append(", longitude = ");
        buffer.append(longitude);
        buffer.append(", address = ");
        buffer.append(address);
        
        return buffer.toString();
    }

    /**
     * Copies through the constructor rather than super.clone, which would throw because the class
     * does not implement Cloneable.
     */
    @Override
    public LocationEntry clone() {
        return new LocationEntry(this._id, this.latitude, this.longitude, this.address);
    }
}
