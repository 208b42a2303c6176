/*
 * Reuses the album entry's columns and methods for rows of a separate "allphotos" table, with its
 * own schema.
 */
package com.lge.gallery.webalbum.common;

import com.lge.gallery.cloud.Entry;
import com.lge.gallery.cloud.EntrySchema;

@Entry.Table("allphotos")
public final class CarrierDBAllPhotoEntry extends CarrierDBAlbumEntry {
    public static final EntrySchema SCHEMA = new EntrySchema(CarrierDBAllPhotoEntry.class);
}
