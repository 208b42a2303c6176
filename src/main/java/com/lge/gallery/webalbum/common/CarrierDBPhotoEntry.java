/*
 * Holds one row of the "photos" table as public fields: ids, title, owning album, size and
 * dimensions, three URLs, MIME type, four timestamps, location and a data path. clear resets every
 * field, equals compares all nineteen, and loadValues copies all nineteen into a ContentValues
 * keyed by the names in Columns. A new column therefore has to be added to Columns, the fields,
 * clear, equals and loadValues together.
 */
package com.lge.gallery.webalbum.common;

import android.content.ContentValues;

import com.lge.gallery.cloud.Entry;
import com.lge.gallery.cloud.EntrySchema;
import com.lge.gallery.common.Utils;

import org.xml.sax.Attributes;

@Entry.Table("photos")
public final class CarrierDBPhotoEntry extends Entry {
    @SuppressWarnings("hiding")
    public static final EntrySchema SCHEMA = new EntrySchema(CarrierDBPhotoEntry.class);

    public static interface Columns extends Entry.Columns {
        public static final String TITLE = "title";
        public static final String MIME_TYPE = "mime_type";
        public static final String _DATA = "_data";
        public static final String ALBUM_ID = "album_id";
        public static final String SIZE = "size";
        public static final String DATE_TAKEN = "date_taken";
        public static final String DATE_ADDED = "date_added";
        public static final String DATE_UPDATED = "date_updated";
        public static final String DATE_EDITED = "date_edited";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String ROTATION = "rotation";
        public static final String CONTENT_ID = "content_id";
        /**
         * This name is spelled with a capital O. ContentValues keys are exact strings, so code
         * that reads this value back by key must use this constant rather than a lower-case
         * spelling.
         */
        public static final String OBJECT_ID = "Object_id";
        public static final String THUMBNAIL_URL = "thumbnail_url";
        public static final String SCREENNAIL_URL = "screennail_url";
        public static final String CONTENT_URL = "content_url";
    }

    /**
     * Each annotation binds a field to a name from Columns, and the field name is not always the
     * column name; for example, dateTaken maps to "date_taken".
     */
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.CONTENT_ID)
    public String content_id;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.OBJECT_ID)
    public String object_id;
    /**
     * Title, album id and date taken are the only three columns marked indexed.
     */
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.TITLE, indexed = true)
    public String title;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.ALBUM_ID, indexed = true)
    public long albumId;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.WIDTH)
    public int width;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.HEIGHT)
    public int height;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.ROTATION)
    public int rotation;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.SIZE)
    public int size;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.THUMBNAIL_URL)
    public String thumbnailUrl;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.SCREENNAIL_URL)
    public String screennailUrl;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.CONTENT_URL)
    public String contentUrl;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.MIME_TYPE)
    public String mime_type;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.DATE_ADDED)
    public long date_added;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.DATE_UPDATED)
    public long dateUpdated;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.DATE_EDITED)
    public long dateEdited;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.DATE_TAKEN, indexed = true)
    public long dateTaken;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.LATITUDE)
    public double latitude;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns.LONGITUDE)
    public double longitude;
    @Entry.Column(value = CarrierDBPhotoEntry.Columns._DATA)
    public String _data;

    @Override
    public void setPropertyFromXml(String uri, String localName,
            Attributes attributes, String value) {
    }

    @Override
    public void clear() {
        super.clear();
        content_id = null;
        object_id = null;
        title = null;
        // The album id resets to 0 here, whereas CarrierDBAlbumEntry.clear sets its album id to
        // -1.
        albumId = 0;
        width = 0;
        height = 0;
        rotation = 0;
        size = 0;
        thumbnailUrl = null;
        screennailUrl = null;
        contentUrl = null;
        mime_type = null;
        date_added = 0;
        dateUpdated = 0;
        dateEdited = 0;
        dateTaken = 0;
        latitude = 0;
        longitude = 0;
        _data = null;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CarrierDBPhotoEntry)) {
            return false;
        }
        CarrierDBPhotoEntry v = (CarrierDBPhotoEntry) object;
        // Fields inherited from Entry are not compared. The doubles use Double.compare rather than
        // ==, so two NaN latitudes count as equal while 0.0 and -0.0 do not; with == both results
        // would be reversed.
        return this.albumId == v.albumId
                && Utils.equals(this.content_id, v.content_id)
                && Utils.equals(this.object_id, v.object_id)
                && Utils.equals(this.title, v.title)
                && this.width == v.width && this.height == v.height
                && this.rotation == v.rotation
                && this.size == v.size
                && Utils.equals(this.thumbnailUrl, v.thumbnailUrl)
                && Utils.equals(this.screennailUrl, v.screennailUrl)
                && Utils.equals(this.contentUrl, v.contentUrl)
                && Utils.equals(this.mime_type, v.mime_type)
                && this.date_added == v.date_added
                && this.dateUpdated == v.dateUpdated
                && this.dateEdited == v.dateEdited
                && this.dateTaken == v.dateTaken
                && Double.compare(latitude, v.latitude) == 0
                && Double.compare(longitude, v.longitude) == 0
                && Utils.equals(this._data, v._data);
    }

    public void loadValues(ContentValues values) {
        // The values are cleared first, so the result holds exactly these nineteen keys. Null
        // strings are still put as null values, so a freshly cleared entry yields null for the
        // eight text columns and 0 for the eleven numeric ones.
        values.clear();
        values.put(CarrierDBPhotoEntry.Columns.CONTENT_ID, this.content_id);
        values.put(CarrierDBPhotoEntry.Columns.OBJECT_ID, this.object_id);
        values.put(CarrierDBPhotoEntry.Columns.TITLE, this.title);
        values.put(CarrierDBPhotoEntry.Columns.ALBUM_ID, this.albumId);
        values.put(CarrierDBPhotoEntry.Columns.WIDTH, this.width);
        values.put(CarrierDBPhotoEntry.Columns.HEIGHT, this.height);
        values.put(CarrierDBPhotoEntry.Columns.ROTATION, this.rotation);
        // size is an int, so it goes through the Integer overload of put, while albumId and the
        // four dates go through the Long overload.
        values.put(CarrierDBPhotoEntry.Columns.SIZE, this.size);
        values.put(CarrierDBPhotoEntry.Columns.THUMBNAIL_URL,this.thumbnailUrl);
        values.put(CarrierDBPhotoEntry.Columns.SCREENNAIL_URL,this.screennailUrl);
        values.put(CarrierDBPhotoEntry.Columns.CONTENT_URL, this.contentUrl);
        values.put(CarrierDBPhotoEntry.Columns.MIME_TYPE, this.mime_type);
        values.put(CarrierDBPhotoEntry.Columns.DATE_ADDED, this.date_added);
        values.put(CarrierDBPhotoEntry.Columns.DATE_UPDATED, this.dateUpdated);
        values.put(CarrierDBPhotoEntry.Columns.DATE_EDITED, this.dateEdited);
        values.put(CarrierDBPhotoEntry.Columns.DATE_TAKEN, this.dateTaken);
        // Latitude and longitude are stored as Double values; a cleared entry writes 0.0 for both.
        values.put(CarrierDBPhotoEntry.Columns.LATITUDE, this.latitude);
        values.put(CarrierDBPhotoEntry.Columns.LONGITUDE, this.longitude);
        values.put(CarrierDBPhotoEntry.Columns._DATA, this._data);
    }
}
