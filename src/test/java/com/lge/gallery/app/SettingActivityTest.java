/*
 * Starts GallerySettings and checks that the fragment in the activity's content container is a
 * SettingMainFragment.
 */
package com.lge.gallery.app;

import static org.junit.Assert.assertTrue;

import com.android.gallery3d.settings.GallerySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen the gallery opens shows the gallery settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void settingsScreenShowsTheGallerySettings() {
        // setup() runs the activity through resume, so a fragment added during creation is
        // attached before the lookup.
        GallerySettings settings = Robolectric.buildActivity(GallerySettings.class).setup().get();

        assertTrue(settings.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof SettingMainFragment);
    }
}
