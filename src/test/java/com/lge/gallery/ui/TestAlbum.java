/*
 * Creates an album of count new 16x16 JPEG images in a fresh directory on external storage, with a
 * provider row for each image and increasing time values 1000, 2000, 3000 and so on. The album is
 * found through the data manager by the bucket id of the first inserted item. It is reloaded
 * before it is returned, so it already holds the rows.
 */
package com.lge.gallery.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.LocalImage;
import com.lge.gallery.data.LocalMediaItem;
import com.lge.gallery.data.MediaSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * For the tests of views and models over an album: an album of new images in the media provider
 * stand-in, one file each, dated in order.
 */
public final class TestAlbum {
    /**
     * Increased on every call, so each album's files go to a new directory: slots0, slots1 and so
     * on.
     */
    private static int sNextDir;

    private TestAlbum() {
    }

    public static MediaSet create(GalleryActivity activity, int count) throws IOException {
        ContentResolver resolver = activity.getAndroidContext().getContentResolver();
        File dir = new File(Environment.getExternalStorageDirectory(), "slots" + (sNextDir++));
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        long first = 0;
        for (int i = 0; i < count; i++) {
            File file = new File(dir, i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            long id = TestGalleryActivity.insertImage(resolver, file.getAbsolutePath(),
                    1000L * (i + 1));
            // Only the first id is kept; it is used to look up the bucket id.
            if (i == 0) first = id;
        }
        LocalMediaItem item = (LocalMediaItem) activity.getDataManager().getMediaObject(
                LocalImage.ITEM_PATH.getChild(first));
        MediaSet album = activity.getDataManager().getMediaSet(
                "/local/image/" + item.getBucketId());
        album.reload();
        return album;
    }
}
