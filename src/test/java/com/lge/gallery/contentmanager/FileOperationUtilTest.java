/*
 * Checks that a failed album rename is rolled back. A provider whose first applyBatch applies two
 * operations and then throws makes renameTo return false, and the folder and both image rows'
 * paths must be as they were. The folder "Trip" and two rows under it are created first, then
 * renamed to a sibling "Holiday".
 */
package com.lge.gallery.contentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.Environment;

import com.android.providers.media.MediaProvider;
import com.lge.gallery.app.TestGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * Album rename (J44): the folder and its media rows move together, or neither does.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationUtilTest {
    /**
     * The media provider, except that its first batch stops after two operations, as when the
     * provider dies in the middle of it.
     */
    public static class InterruptedBatchProvider extends MediaProvider {
        /**
         * False until the first batch. Later batches pass straight through, so the batch that
         * moves rows back is applied in full.
         */
        private boolean mInterrupted;

        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
                throws OperationApplicationException {
            if (mInterrupted) {
                return super.applyBatch(operations);
            }
            mInterrupted = true;
            // Applies a copy of the first two operations, so some rows really change before the
            // exception is thrown.
            super.applyBatch(new ArrayList<ContentProviderOperation>(operations.subList(0, 2)));
            throw new OperationApplicationException("interrupted");
        }
    }

    @Test
    public void failedAlbumRenameMovesTheRowsBackWithTheFolder() throws Exception {
        // Registered under "media" before the activity is built, so its resolver reaches this
        // provider.
        Robolectric.setupContentProvider(InterruptedBatchProvider.class, "media");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ContentResolver resolver = activity.getContentResolver();
        File album = new File(Environment.getExternalStorageDirectory(), "Trip");
        // mkdirs returns true only when it creates the folder, so the folder did not exist before.
        assertTrue(album.mkdirs());
        String first = album + "/1.jpg";
        String second = album + "/2.jpg";
        long firstId = TestGalleryActivity.insertImage(resolver, first, 1L);
        long secondId = TestGalleryActivity.insertImage(resolver, second, 2L);

        // The rename must report failure.
        assertFalse(FileOperationUtil.renameTo(activity, album.getPath(),
                album.getParent() + "/Holiday", false));

        assertTrue(album.isDirectory());
        // The "_data" paths must read as before the rename, so the rows were moved back.
        assertEquals(first, TestGalleryActivity.readColumn(resolver, firstId, "_data"));
        assertEquals(second, TestGalleryActivity.readColumn(resolver, secondId, "_data"));
    }
}
