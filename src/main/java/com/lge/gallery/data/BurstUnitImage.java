/*
 * Represents one frame of a burst group: it reuses BurstImage's constructor and *Impl paths but
 * acts as a leaf. Its count is fixed at 0, its frame list is empty and setBurstCount does nothing,
 * so group-level fan-out finds nothing below it. delete and getEntryFilePaths act on this single
 * row and file rather than the whole burst.
 */
package com.lge.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.util.StorageStateManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class BurstUnitImage extends BurstImage {
    private static final String TAG = "BurstUnitImage";

    public BurstUnitImage(Path path, GalleryApp application, Cursor cursor,
            HashMap<String, Integer> cursorInfo, String burstId) {
        // A burst count of 0 is passed because a frame has no frames of its own.
        super(path, application, cursor, cursorInfo, burstId, 0);
    }

    @Override
    public int getSubMediaItemCount() {
        // A fixed 0 also keeps BurstImage.getDetails from adding a count detail for a frame.
        return 0;
    }

    /**
     * Ignores counts pushed by loadOrUpdateItem, so a frame always stays at 0.
     */
    @Override
    void setBurstCount(int count) {
    }

    @Override
    public ArrayList<MediaItem> getSubMediaItem(int start, int count) {
        return new ArrayList<MediaItem>();
    }

    @Override
    public void delete() throws NotEnoughSpaceException, FileNotFoundException{
        GalleryUtils.assertNotInRenderThread();

        Uri baseUri = mBaseUri;

        try {
            // Deletes by _id, so only this frame's row goes. Failures become the same two
            // exceptions as in BurstImage.delete.
            mApplication.getContentResolver().delete(baseUri, "_id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Log.w(TAG, "Delete error : " + e.getCause());

            if (StorageStateManager.isMemoryFull(mApplication.getAndroidContext())) {
                throw new NotEnoughSpaceException("");
            } else {
                throw new FileNotFoundException();
            }
        }
    }

    @Override
    public ArrayList<String> getEntryFilePaths() {
        ArrayList<String> filePaths = new ArrayList<String>();
        filePaths.add(this.getFilePath());
        return filePaths;
    }
}
