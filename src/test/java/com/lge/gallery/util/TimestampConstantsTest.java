/*
 * Checks the column count that the year and month timeline sets report against ceil(display side /
 * thumbnail size) for the matching dimension. One image row is inserted so the year and month sets
 * each have a sub set to ask. Portrait uses the shorter display side and landscape the longer one.
 */
package com.lge.gallery.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.os.Environment;

import com.android.providers.media.MediaProvider;
import com.lge.gallery.R;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.MediaSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Timeline (J15): the year and month levels lay their thumbnails out in as many columns as the
 * screen width needs at the thumbnail size, rounded up.
 */
@RunWith(RobolectricTestRunner.class)
public class TimestampConstantsTest {
    /**
     * Ceiling division. For example, a 1080 pixel width with 200 pixel thumbnails gives ceil(5.4)
     * = 6 columns.
     */
    private static int columns(int width, int dimen) {
        int size = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(dimen);
        return (int) Math.ceil((double) width / size);
    }

    @Test
    public void yearAndMonthAlbumsRoundTheirColumnCountUp() {
        // Registers the provider class under the "media" authority, so the resolver used below
        // reaches it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        // Both utilities are initialized with the app context before the display sizes or the sets
        // are read.
        GalleryUtils.initialize(app.getAndroidContext());
        TimestampConstants.initialize(app.getAndroidContext());
        ContentResolver resolver = app.getContentResolver();
        TestGalleryActivity.insertImage(resolver,
                Environment.getExternalStorageDirectory() + "/Timeline/1.jpg", 1500000000000L);
        int portrait = Math.min(GalleryUtils.getDisplayWidth(), GalleryUtils.getDisplayHeight());
        int landscape = Math.max(GalleryUtils.getDisplayWidth(), GalleryUtils.getDisplayHeight());

        MediaSet years = app.getDataManager(false).getMediaSet("/local/time/year/image");
        years.reload();
        MediaSet year = years.getSubMediaSet(0);
        // getGroupColumnCount(true) is compared with the portrait width, and
        // getGroupColumnCount(false) with the landscape width.
        assertEquals(columns(portrait, R.dimen.timestamp_year_thumbnail_size),
                year.getGroupColumnCount(true));
        assertEquals(columns(landscape, R.dimen.timestamp_year_thumbnail_size),
                year.getGroupColumnCount(false));

        MediaSet months = app.getDataManager(false).getMediaSet("/local/time/month/image");
        months.reload();
        assertEquals(columns(portrait, R.dimen.timestamp_month_thumbnail_size),
                months.getSubMediaSet(0).getGroupColumnCount(true));
    }
}
