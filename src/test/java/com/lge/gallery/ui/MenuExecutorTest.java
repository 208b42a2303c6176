/*
 * Drives MenuExecutor's rotate and delete actions on one image row inserted into the media
 * provider, then checks the provider row and the file on disk. Each test inserts an image, which
 * also sets mPath. run() selects only that path and clicks the menu action. waitForResult() then
 * blocks until the ProgressListener stores the completion code in mResult. The -1 sentinel is
 * reset before every action, so a code left over from an earlier action can't end the wait early.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Environment;

import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.R;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.LocalImage;
import com.lge.gallery.data.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The menu operations on the item the selection holds, down to the media provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class MenuExecutorTest {
    /**
     * Shared by all tests of the class and never reset, so each test writes a distinct file or
     * directory name on external storage, for example rotate1.jpg and then delete2.
     */
    private static int sNextFile = 1;

    private ContentResolver mResolver;
    private GalleryActivity mActivity;
    private SelectionManager mSelectionManager;
    private MenuExecutor mExecutor;
    private Path mPath;
    /**
     * A one-element array, so the anonymous listener can write into it. -1 means no result yet,
     * and 0 is the code the tests expect on success.
     */
    private final int[] mResult = {-1};
    private final MenuExecutor.ProgressListener mListener = new MenuExecutor.ProgressListener() {
        @Override
        public void onProgressUpdate(int index) {
        }

        @Override
        public void onProgressComplete(int result) {
            // Only completion is recorded; progress indexes are ignored.
            mResult[0] = result;
        }
    };

    @Before
    public void setUp() {
        mActivity = TestGalleryActivity.create();
        mResolver = mActivity.getActivity().getContentResolver();
        mSelectionManager = new SelectionManager(mActivity, false);
        // The executor works on this selection manager, so whatever run() puts into the selection
        // is what the menu action operates on.
        mExecutor = new MenuExecutor(mActivity, mSelectionManager);
    }

    private long insertImage(File file) {
        // Returns the provider row id, which the tests use to read columns back. As a side effect,
        // mPath becomes the path for that id, so run() acts on the image inserted most recently.
        long id = TestGalleryActivity.insertImage(mResolver, file.getAbsolutePath(), 1000L);
        mPath = LocalImage.ITEM_PATH.getChild(id);
        return id;
    }

    /** Runs the action on the item as the photo page does: the item alone is selected. */
    private void run(int actionId) throws Exception {
        mResult[0] = -1;
        // The selection is cleared first because toggle on a path that is already selected would
        // deselect it, and that would leave nothing for the second and later actions to work on.
        mSelectionManager.deSelectAll();
        mSelectionManager.toggle(mPath);
        // The result arrives asynchronously through mListener, so every call here must be followed
        // by waitForResult.
        mExecutor.onMenuClicked(null, mListener, actionId);
    }

    private void waitForResult() throws Exception {
        // Polls the condition until onProgressComplete has stored a code other than -1.
        TestGalleryActivity.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mResult[0] != -1;
            }
        });
    }

    @Test
    public void rotateTurnsTheItemInTheProvider() throws Exception {
        long id = insertImage(new File(Environment.getExternalStorageDirectory(),
                "rotate" + (sNextFile++) + ".jpg"));

        run(R.id.action_rotate_cw);
        waitForResult();
        assertEquals(0, mResult[0]);
        assertEquals("90", TestGalleryActivity.readColumn(mResolver, id, "orientation"));

        // One clockwise turn gave 90. Two counter-clockwise turns of 90 then give 90 - 180 = -90,
        // which is expected back as 270, so the stored orientation wraps within 0 to 359.
        run(R.id.action_rotate_ccw);
        waitForResult();
        run(R.id.action_rotate_ccw);
        waitForResult();
        assertEquals("270", TestGalleryActivity.readColumn(mResolver, id, "orientation"));
    }

    @Test
    public void deleteAfterConfirmingRemovesTheFileAndItsRow() throws Exception {
        // A fresh name per run, because mkdirs returns false if the directory already exists and
        // the assertion would fail.
        File dir = new File(Environment.getExternalStorageDirectory(), "delete" + (sNextFile++));
        assertTrue(dir.mkdirs());
        File file = new File(dir, "gone.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A few real bytes put the file on disk, so the final exists() check shows that the delete
        // removed the file itself and not just its row.
        out.write(new byte[] {1, 2, 3});
        out.close();
        long id = insertImage(file);

        run(R.id.action_delete);
        // The delete action first shows a confirmation dialog. The test clicks its positive button
        // before waiting, because no completion code is expected until that click.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForResult();

        assertEquals(0, mResult[0]);
        // A null read of _id means the row is gone from the provider.
        assertNull(TestGalleryActivity.readColumn(mResolver, id, "_id"));
        assertFalse(file.exists());
    }
}
