/*
 * Checks SlideshowSettingsActivity's options menu by how it was started. With no extras it adds
 * one item, and selecting that item finishes the activity with RESULT_OK. Started with the
 * "setting" extra set true, it adds none.
 */
package com.lge.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The slideshow settings screen as the photo page and the gallery settings start it (the settings
 * it stores are read by SlideshowPage: see SlideshowPageTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowSettingsActivityTest {
    @Test
    public void startFinishesWithOkOnlyFromThePhotoPage() {
        // Built with no "setting" extra, as the photo page starts it.
        SlideshowSettingsActivity fromPhoto =
                Robolectric.buildActivity(SlideshowSettingsActivity.class).setup().get();
        // RoboMenu collects whatever onCreateOptionsMenu adds, so the item count can be checked
        // without an action bar.
        RoboMenu menu = new RoboMenu(fromPhoto);
        fromPhoto.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        fromPhoto.onOptionsItemSelected(menu.getItem(0));
        assertTrue(fromPhoto.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fromPhoto).getResultCode());

        // The "setting" boolean extra set true marks a start from the gallery settings.
        SlideshowSettingsActivity fromSettings = Robolectric.buildActivity(
                SlideshowSettingsActivity.class, new Intent().putExtra("setting", true))
                .setup().get();
        RoboMenu settingsMenu = new RoboMenu(fromSettings);
        fromSettings.onCreateOptionsMenu(settingsMenu);
        assertEquals(0, settingsMenu.size());
    }
}
