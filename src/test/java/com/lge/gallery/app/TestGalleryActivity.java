package com.lge.gallery.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore.Images;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.providers.media.MediaProvider;
import com.lge.gallery.appinterface.GalleryActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * For the photo page tests: the gallery's activity, created but not shown (so it has no GL root
 * and handlers run unlocked), over the media provider stand-in; rows for image files and their
 * columns; and a wait for work done on other threads and handed to the main looper.
 */
public final class TestGalleryActivity {
    /**
     * Paths and their objects outlive a test while the provider starts empty in each, so rows
     * get ids no other test uses.
     */
    private static int sNextId = 70000;

    private TestGalleryActivity() {
    }

    /** Registers the media provider stand-in and creates a gallery activity. */
    public static GalleryActivity create() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return Robolectric.buildActivity(AbstractGalleryActivity.class).create().get();
    }

    /** Adds a row for an image file to the media provider; returns its id. */
    public static long insertImage(ContentResolver resolver, String file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_id", sNextId++);
        values.put("_data", file);
        values.put("datetaken", dateTaken);
        return ContentUris.parseId(resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values));
    }

    /** A column of the image row id, as a string; null when there is no such row. */
    public static String readColumn(ContentResolver resolver, long id, String column) {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(
                Images.Media.EXTERNAL_CONTENT_URI, id), new String[] {column}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
