/*
 * Writes a 2048-byte file named harbour.jpg under external storage and registers it through
 * TestGalleryActivity.insertImage with a fixed date taken. It then loads the file back as a
 * MediaItem from the data manager by its LocalImage path. A DetailsSource of exactly one item
 * feeds that item's details to the helper that DetailsFactory creates. After reloadDetails and
 * show, the list in the latest dialog is searched for title, size and date lines. The expected
 * text is built with the platform formatters for the activity, so the checks follow its locale and
 * date format.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.LocalImage;
import com.lge.gallery.data.MediaDetails;
import com.lge.gallery.data.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The details panel of the photo page over an image of the media provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class DetailsHelperTest {

    /**
     * Depth-first search of the view tree for the first ListView; it checks a view before its
     * children, visits children in index order, and returns null if there is none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findListView(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void panelListsTheSizeAndDateOfAnImage() throws Exception {
        GalleryActivity galleryActivity = TestGalleryActivity.create();
        Activity activity = galleryActivity.getActivity();
        // The content is 2048 zero bytes; only its length and name feed the expected size and
        // title lines.
        File dir = new File(Environment.getExternalStorageDirectory(), "details");
        dir.mkdirs();
        File file = new File(dir, "harbour.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        // The same value goes to insertImage and to the expected date string, so both sides use
        // the same instant.
        long dateTaken = 1262304000000L;
        long id = TestGalleryActivity.insertImage(activity.getContentResolver(),
                file.getAbsolutePath(), dateTaken);
        // The id returned by insertImage becomes a child of LocalImage.ITEM_PATH, which the data
        // manager resolves to this image.
        final MediaItem item = (MediaItem) galleryActivity.getDataManager().getMediaObject(
                LocalImage.ITEM_PATH.getChild(id));

        // A single-item source: findIndex returns the hint as given, getIndex is always 0 and
        // setIndex does nothing, so reloadDetails(0) can only show this item's details.
        DetailsHelper helper = DetailsFactory.createHelper(activity, new GLView(),
                new DetailsHelper.DetailsSource() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public int findIndex(int indexHint) {
                        return indexHint;
                    }

                    @Override
                    public int getIndex() {
                        return 0;
                    }

                    @Override
                    public MediaDetails getDetails() {
                        return item.getDetails();
                    }

                    @Override
                    public void setIndex(DataModel model, int dataIndex) {
                    }
                });
        helper.reloadDetails(0);
        helper.show();

        // show opens an AlertDialog; ShadowDialog.getLatestDialog fetches it without needing a
        // reference from the helper.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findListView(dialog.getWindow().getDecorView());
        ArrayList<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add((String) list.getAdapter().getItem(i));
        }
        // The collected lines are the assertion message, so a failure prints every line of the
        // panel.
        assertTrue(lines.toString(), lines.contains("Title: harbour"));
        assertTrue(lines.toString(), lines.contains(
                "Size: " + Formatter.formatFileSize(activity, 2048)));
        // Only the date part is formatted, and any line starting with "Time: " plus that date
        // passes, so whatever follows the date does not affect the check.
        String date = DateFormat.getDateFormat(activity).format(new Date(dateTaken));
        boolean hasDate = false;
        for (String line : lines) {
            hasDate |= line.startsWith("Time: " + date);
        }
        assertTrue(lines.toString(), hasDate);
    }
}
