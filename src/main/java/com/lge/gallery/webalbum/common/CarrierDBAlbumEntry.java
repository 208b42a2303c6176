/*
 * Maps one row of the "albums" table to public fields, and can reset itself, compare itself field
 * by field with another entry, and copy its four album columns into a ContentValues.
 * CarrierDBAllPhotoEntry reuses all of this for a second table.
 */
package com.lge.gallery.webalbum.common;

import android.content.ContentValues;

import com.lge.gallery.cloud.Entry;
import com.lge.gallery.cloud.EntrySchema;
import com.lge.gallery.common.Utils;

import org.xml.sax.Attributes;

@Entry.Table("albums")
public class CarrierDBAlbumEntry extends Entry {
    @SuppressWarnings("hiding")
    public static final EntrySchema SCHEMA = new EntrySchema(CarrierDBAlbumEntry.class);

    public static interface Columns extends Entry.Columns {
        public static final String ALBUM_TITLE = "album_title";
        public static final String ALBUM_ID = "album_id";
        public static final String ALBUM_TYPE = "album_type";
        public static final String ITEM_ID = "item_id";
    }

    @Entry.Column(value = CarrierDBAlbumEntry.Columns.ALBUM_TITLE)
    public String album_title;
    @Entry.Column(value = CarrierDBAlbumEntry.Columns.ALBUM_ID, indexed = true)
    public long albumId;
    @Entry.Column(value = CarrierDBAlbumEntry.Columns.ALBUM_TYPE)
    public int album_type;
    @Entry.Column(value = CarrierDBAlbumEntry.Columns.ITEM_ID)
    public int itemId;

    @Override
    public void setPropertyFromXml(String uri, String localName, Attributes attributes, String value) {
    }

    @Override
    public void clear() {
        super.clear();
        this.album_title = null;
        // The album id and type reset to -1, while itemId resets to 0. Because equals compares
        // these fields, a cleared entry differs from one that holds album id 0.
        this.albumId = -1;
        this.album_type = -1;
        this.itemId = 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CarrierDBAlbumEntry)) {
            return false;
        }
        CarrierDBAlbumEntry v = (CarrierDBAlbumEntry) object;
        // Only the four album columns are compared; fields held by Entry itself are not.
        return Utils.equals(this.album_title, v.album_title)
                && this.albumId == v.albumId
                && this.album_type == v.album_type
                && this.itemId == v.itemId;
    }

    public void loadValues(ContentValues values) {
        // The values are cleared first, so keys left from an earlier use of the same ContentValues
        // are not written along with these four.
        values.clear();
        values.put(CarrierDBAlbumEntry.Columns.ALBUM_TITLE, this.album_title);
        values.put(CarrierDBAlbumEntry.Columns.ALBUM_ID, this.albumId);
        values.put(CarrierDBAlbumEntry.Columns.ALBUM_TYPE, this.album_type);
        values.put(CarrierDBAlbumEntry.Columns.ITEM_ID, this.itemId);
    }
}
