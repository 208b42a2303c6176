/*
 * Exercises EntrySchema against an in-memory SQLite database opened anew for each test. The first
 * test creates the photo table, writes an entry's values, reads them back through the schema's
 * projection into an equal entry carrying the inserted row id, finds one index on title, and then
 * clears and drops the table. The second test compares the album and all-photo schemas: their
 * table names differ and their projections are equal.
 */
package com.lge.gallery.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lge.gallery.webalbum.common.CarrierDBAlbumEntry;
import com.lge.gallery.webalbum.common.CarrierDBAllPhotoEntry;
import com.lge.gallery.webalbum.common.CarrierDBPhotoEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The carrier cloud database rests on EntrySchema: the tables come from the entries' @Table and
 * @Column fields, and rows read back into equal entries.
 */
@RunWith(RobolectricTestRunner.class)
public class EntrySchemaTest {
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        // A null path gives an in-memory database that is discarded on close, so each test starts
        // with no tables.
        mDb = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        mDb.close();
    }

    @Test
    public void photoEntryRoundTripsThroughItsTable() {
        EntrySchema schema = CarrierDBPhotoEntry.SCHEMA;
        schema.createTables(mDb);
        assertEquals("photos", schema.getTableName());
        // The id column comes first in the projection.
        assertEquals(Entry.Columns.ID, schema.getProjection()[0]);

        CarrierDBPhotoEntry photo = new CarrierDBPhotoEntry();
        photo.content_id = "c-1";
        photo.title = "beach";
        // A long past the int range and doubles with fractions and signs must all survive the
        // round trip, so narrowed storage would break the equality below.
        photo.albumId = 1234567890123L;
        photo.width = 4000;
        photo.height = 3000;
        photo.dateTaken = 1715000000000L;
        photo.latitude = 37.5;
        photo.longitude = -122.25;
        photo.mime_type = "image/jpeg";
        ContentValues values = new ContentValues();
        // The id is left unset. The row id comes from the insert and is compared against the
        // loaded entry.
        photo.loadValues(values);
        long id = mDb.insert(schema.getTableName(), null, values);

        Cursor cursor = mDb.query(schema.getTableName(), schema.getProjection(),
                null, null, null, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            CarrierDBPhotoEntry loaded = schema.cursorToObject(cursor, new CarrierDBPhotoEntry());
            assertEquals(photo, loaded);
            assertEquals(id, loaded.id);
        } finally {
            cursor.close();
        }

        // Indexed columns get an index.
        Cursor index = mDb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index'"
                + " AND tbl_name = ? AND sql LIKE ?", new String[] {"photos", "%(title)%"});
        try {
            // Exactly one index on the photos table has "(title)" in its SQL.
            assertEquals(1, index.getCount());
        } finally {
            index.close();
        }

        schema.deleteAll(mDb);
        assertEquals(0, count("photos"));
        schema.dropTables(mDb);
        // count() splices its argument after FROM, so a WHERE clause can ride along. Here it
        // checks that sqlite_master no longer lists the table.
        assertEquals(0, count("sqlite_master WHERE name = 'photos'"));
    }

    @Test
    public void subclassEntryKeepsItsOwnTableAndInheritedColumns() {
        assertEquals("albums", CarrierDBAlbumEntry.SCHEMA.getTableName());
        assertEquals("allphotos", CarrierDBAllPhotoEntry.SCHEMA.getTableName());
        // Equal projections mean the all-photo entry has exactly the album entry's columns.
        assertArrayEquals(CarrierDBAlbumEntry.SCHEMA.getProjection(),
                CarrierDBAllPhotoEntry.SCHEMA.getProjection());
    }

    private long count(String from) {
        Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM " + from, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }
}
