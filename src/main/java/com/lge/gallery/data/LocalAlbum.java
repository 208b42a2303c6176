/*
 * Builds media items for a sorted list of ids with one range query on the images or videos table,
 * then walks the rows and the ids together so that each row fills the slot of its id. Burst frames
 * are built by BurstImage, other items by the inherited loadOrUpdateItem.
 */
package com.lge.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.gallery.appinterface.GalleryApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The images or the videos of one bucket (folder).
 */
public class LocalAlbum extends BucketIdBasedLocalAlbum {
    private static final String TAG = "LocalAlbum";

    public LocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage,
            String name, String directory, int count) {
        super(path, application, bucketId, isImage, name, directory, count);
    }

    /**
     * The items of the ids, which are sorted ascending, under the item paths of the prefix; burst
     * frames (isBurst) under ".../image/item/burst". A slot stays null where no row has the id.
     */
    public static MediaItem[] getMediaItemById(boolean isBurst, String prefix,
            GalleryApp application, boolean isImage, ArrayList<Integer> ids) {
        // One slot per id, in the order of ids; a failed query returns it with every slot null.
        MediaItem[] result = new MediaItem[ids.size()];
        if (ids.isEmpty()) {
            return result;
        }
        // Since ids are ascending, the first and the last bound the BETWEEN range.
        int idLow = ids.get(0);
        int idHigh = ids.get(ids.size() - 1);

        Path itemPath = Path.fromString("/" + prefix + (isImage ? "/image/item" : "/video/item")
                + (isBurst ? "/burst" : ""));
        Uri baseUri = LocalImage.getBaseUri(itemPath, isImage);
        String[] projection = isImage ? BurstImage.BURST_PROJECTION : LocalVideo.PROJECTION;
        HashMap<String, Integer> indexMap = isImage ? LocalImage.CURSOR_INDEX_MAP
                : LocalVideo.CURSOR_INDEX_MAP;

        ContentResolver resolver = application.getContentResolver();
        DataManager dataManager = application.getDataManager();
        // Ordering by _id lets the cursor climb in step with ids.
        Cursor cursor = resolver.query(baseUri, projection, "_id BETWEEN ? AND ?",
                new String[] {String.valueOf(idLow), String.valueOf(idHigh)}, "_id");
        if (cursor == null) {
            Log.w(TAG, "query fail: " + baseUri);
            return result;
        }
        try {
            int n = ids.size();
            int i = 0;
            // Example: ids [3, 5, 9] and rows 3, 4, 9 fill slot 0 from row 3, skip row 4 because 5
            // > 4, then advance past 5 for row 9 and fill slot 2; slot 1 stays null.
            while (i < n && cursor.moveToNext()) {
                // _id is the first column
                int id = cursor.getInt(0);
                // Rows between the wanted ids are skipped, and wanted ids without a row.
                if (ids.get(i) > id) {
                    continue;
                }
                while (ids.get(i) < id) {
                    // Running out of ids ends the walk early; the finally block still closes the
                    // cursor.
                    if (++i >= n) {
                        return result;
                    }
                }
                Path childPath = itemPath.getChild(id);
                if (isBurst) {
                    String burstId = cursor.getString(
                            indexMap.get(LocalMediaProjection.KEY_BURST_ID));
                    result[i] = BurstImage.loadOrUpdateItem(childPath, cursor, indexMap,
                            dataManager, application, burstId, 0, true);
                } else {
                    result[i] = loadOrUpdateItem(childPath, cursor, indexMap, dataManager,
                            application, isImage);
                }
                // A repeated id in ids gets only its first slot filled, since the next row is
                // larger and the walk advances past the repeat.
                ++i;
            }
            return result;
        } finally {
            cursor.close();
        }
    }
}
