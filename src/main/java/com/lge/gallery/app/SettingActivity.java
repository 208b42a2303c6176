package com.lge.gallery.app;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.gallery3d.app.GalleryPreferenceActivity;

/**
 * The gallery settings screen: the settings of SettingMainFragment, with an up button back to
 * the gallery.
 */
public class SettingActivity extends GalleryPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A re-created screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingMainFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
