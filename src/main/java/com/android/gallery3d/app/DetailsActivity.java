/*
 * Shows a media item's details as a plain list. onCreate reads the path extra and asks the
 * application's data manager for the object. It takes the object's details and gives
 * DetailsHelper's lines to an ArrayAdapter in a ListView, which becomes the whole content; any
 * missing link closes the screen at once.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.data.MediaDetails;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.ui.DetailsHelper;

/**
 * A screen listing the details of one media item, named by its path in the "key-media-path"
 * extra (the photo page's details on keypad phones).
 */
public class DetailsActivity extends Activity {
    private static final String TAG = "DetailsActivity";

    public static final String KEY_MEDIA_PATH = "key-media-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.details);
        String path = getIntent().getStringExtra(KEY_MEDIA_PATH);
        // A missing extra, an unknown path and an object without details all lead to the same
        // early finish, so the list is only ever built from non-null details.
        MediaObject object = (path == null) ? null
                : ((GalleryApp) getApplication()).getDataManager().getMediaObject(path);
        MediaDetails details = (object == null) ? null : object.getDetails();
        if (details == null) {
            Log.w(TAG, "no details for " + path);
            // Returning right after finish keeps setContentView from running for an activity that
            // is already closing.
            finish();
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                DetailsHelper.getDetailLines(this, details)));
        setContentView(list);
    }
}
