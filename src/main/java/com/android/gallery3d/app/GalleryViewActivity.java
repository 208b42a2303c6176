/*
 * Gallery activity that adds logging around creation and destruction and otherwise behaves as
 * Gallery.
 */
package com.android.gallery3d.app;

import android.os.Bundle;
import android.util.Log;

public class GalleryViewActivity extends Gallery {

    private static final String TAG = "GalleryViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logged before super.onCreate, so the action is recorded even if creation fails.
        Log.d(TAG, "onCreate called. Intent action : " + getIntent().getAction());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy called.");
        super.onDestroy();
    }

}
