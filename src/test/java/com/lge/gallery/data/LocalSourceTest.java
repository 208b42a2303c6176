/*
 * Registers the media content provider under the authority "media" before each test and reaches
 * local media only through the app's data manager. Tests insert rows with the content resolver and
 * read them back as paths, items and albums. Each test makes rows of its own through folder() and
 * insert(), which draw folder suffixes and row ids from the shared sNextId counter. It then
 * resolves paths or URIs, reloads sets and checks counts, order and object identity. Edits made
 * through the data manager are checked by reading the row's columns again. Content changes are
 * checked by idling the main looper so that the album's listener is called.
 */
package com.lge.gallery.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.providers.media.MediaProvider;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.SortingOrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Local media through the data manager and the local source, over rows of the media provider
 * stand-in: paths, albums, URIs and the changes made through the data manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class LocalSourceTest {
    /**
     * Paths and their objects outlive a test, so every test uses ids and folders of its own.
     */
    private static int sNextId = 1000;

    /**
     * Set anew in setUp before each test.
     */
    private GalleryApp mApp;
    private ContentResolver mResolver;
    private DataManager mDataManager;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        mApp = (GalleryApp) RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        mDataManager = mApp.getDataManager(false);
    }

    private static String folder(String name) {
        // Appends the counter to the name, for example "a1000", so each call gives a folder, and
        // so a bucket, that no other test uses.
        return Environment.getExternalStorageDirectory() + "/" + name + (sNextId++);
    }

    private long insert(Uri table, String file, long dateTaken) {
        ContentValues values = new ContentValues();
        // The id is set explicitly from the same counter, so a new row never reuses an id whose
        // path object an earlier test left behind.
        values.put("_id", sNextId++);
        values.put("_data", file);
        // Album order goes by this value, and equal values go by id, as the sort test shows.
        values.put("datetaken", dateTaken);
        return ContentUris.parseId(mResolver.insert(table, values));
    }

    private long insertImage(String file, long dateTaken) {
        return insert(Images.Media.EXTERNAL_CONTENT_URI, file, dateTaken);
    }

    /**
     * Builds the item for the row through the data manager and returns the bucket id that item
     * reports, which album paths use.
     */
    private int bucketOf(long imageId) {
        return ((LocalMediaItem) mDataManager.getMediaObject(
                LocalImage.ITEM_PATH.getChild(imageId))).getBucketId();
    }

    @Test
    public void pathParsesPrintsBackAndFindsItsObject() {
        Path path = Path.fromString("/local/image/item/12");
        // Parsing and getChild return the same Path instance, so paths can be compared by
        // identity.
        assertSame(path, LocalImage.ITEM_PATH.getChild(12));
        assertEquals("/local/image/item/12", path.toString());
        assertEquals("local", path.getPrefix());
        assertEquals("12", path.getSuffix());
        // Commas inside braces do not split, so the braced part stays one segment.
        assertArrayEquals(new String[] {"combo", "{/local/all,/otg/all}"},
                Path.split("/combo/{/local/all,/otg/all}"));

        long id = insertImage(folder("path") + "/sunset.jpg", 1000L);
        Path itemPath = LocalImage.ITEM_PATH.getChild(id);
        MediaObject item = mDataManager.getMediaObject(itemPath.toString());
        // The name is the file name without its extension.
        assertEquals("sunset", ((LocalImage) item).getName());
        assertSame(item, mDataManager.getMediaObject(itemPath));
        assertSame(item, mDataManager.peekMediaObject(itemPath));

        // An id without a row, a path the source does not know, a prefix of no source.
        assertNull(mDataManager.getMediaObjectWrapper(LocalImage.ITEM_PATH.getChild(id + 500)));
        assertNull(mDataManager.getMediaObjectWrapper(Path.fromString("/local/unknown/path")));
        assertNull(mDataManager.getMediaObject("/nosource/image"));
    }

    @Test
    public void topSetPathFollowsTheTypeBits() {
        // The masks are taken as they stand. Adding 4 to 3|0x40 turns the combo path back into
        // "/local/all", and 0x200 selects the guest-mode paths.
        assertEquals("/local/all", mDataManager.getTopSetPath(7));
        assertEquals("/local/image", mDataManager.getTopSetPath(1 | 4));
        assertEquals("/local/video", mDataManager.getTopSetPath(2));
        assertEquals("/combo/{/local/all,/uplusbox/all}", mDataManager.getTopSetPath(3 | 0x40));
        assertEquals("/local/all", mDataManager.getTopSetPath(3 | 4 | 0x40));
        assertEquals("/otg/all", mDataManager.getTopSetPath(256));
        assertEquals("/local/guestmode/image", mDataManager.getTopSetPath(1 | 0x200));
        assertEquals("/local/guestmode", mDataManager.getTopSetPath(3 | 0x200));
    }

    @Test
    public void albumSetListsOneAlbumPerBucketWithItsCount() {
        // "b" takes its counter value first, so if albums followed the order of creation it would
        // come first; sorting by name puts "a" first.
        String second = folder("b");
        String first = folder("a");
        insertImage(second + "/1.jpg", 1L);
        insertImage(second + "/2.jpg", 2L);
        insert(Video.Media.EXTERNAL_CONTENT_URI, second + "/3.mp4", 3L);
        insertImage(first + "/4.jpg", 4L);

        MediaSet all = mDataManager.getMediaSet("/local/all");
        all.reload();
        assertEquals(2, all.getSubMediaSetCount());
        // Albums are ordered by name.
        assertTrue(first.endsWith(all.getSubMediaSet(0).getName()));
        assertEquals(1, all.getSubMediaSet(0).getMediaItemCount());
        assertEquals(1, all.getSubMediaSetItemCount(0));
        // The "b" album under "/local/all" holds both images and the video, and the per-index
        // count agrees.
        assertEquals(3, all.getSubMediaSet(1).getMediaItemCount());
        assertEquals(3, all.getSubMediaSetItemCount(1));

        MediaSet videos = mDataManager.getMediaSet("/local/video");
        videos.reload();
        // Only the "b" folder has a video, so "/local/video" has one album with one item.
        assertEquals(1, videos.getSubMediaSetCount());
        assertEquals(1, videos.getSubMediaSet(0).getMediaItemCount());
    }

    @Test
    public void albumListsItsItemsInTheSortOrder() {
        String dir = folder("order");
        long late = insertImage(dir + "/late.jpg", 3000L);
        long early = insertImage(dir + "/early.jpg", 1000L);
        long tieLow = insertImage(dir + "/tie1.jpg", 2000L);
        long tieHigh = insertImage(dir + "/tie2.jpg", 2000L);
        // A row in another folder, whose date falls between the album's, must not appear in the
        // album.
        insertImage(folder("other") + "/elsewhere.jpg", 2500L);

        MediaSet album = mDataManager.getMediaSet("/local/image/" + bucketOf(late));
        assertTrue(album instanceof LocalAlbum);
        album.reload();
        assertEquals(4, album.getMediaItemCount());

        // Oldest first for sort order 0, else newest first; equal dates by id.
        long[] expected = {early, tieLow, tieHigh, late};
        // Reads the app's sort setting. When it is 0, the expected order is early, tieLow,
        // tieHigh, late; otherwise the array is read backwards, so the tie also reverses.
        boolean ascending = SortingOrderManager.getInstance(mApp.getAndroidContext())
                .getSortingOrder() == 0;
        ArrayList<MediaItem> items = album.getMediaItem(0, 10);
        assertEquals(4, items.size());
        for (int i = 0; i < 4; i++) {
            long id = expected[ascending ? i : 3 - i];
            assertSame(LocalImage.ITEM_PATH.getChild(id), items.get(i).getPath());
        }
        ArrayList<MediaItem> window = album.getMediaItem(1, 2);
        assertEquals(2, window.size());
        // The window at 1 returns the same object as index 1 of the full list.
        assertSame(items.get(1), window.get(0));
    }

    @Test
    public void findsItemsAndAlbumsByContentUri() {
        String dir = folder("uri");
        long image = insertImage(dir + "/photo.jpg", 1L);
        long video = insert(Video.Media.EXTERNAL_CONTENT_URI, dir + "/clip.mp4", 2L);
        int bucket = bucketOf(image);

        Uri imageUri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, image);
        // A content URI ending in the row id maps back to the shared item path, and getContentUri
        // maps the path back to that URI.
        Path imagePath = mDataManager.findPathByUri(imageUri);
        assertSame(LocalImage.ITEM_PATH.getChild(image), imagePath);
        assertEquals(imageUri, mDataManager.getContentUri(imagePath));

        Uri videoUri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI, video);
        MediaObject clip = mDataManager.getMediaObject(mDataManager.findPathByUri(videoUri));
        assertTrue(clip instanceof LocalVideo);
        assertEquals(videoUri, clip.getContentUri());

        // The images URI with a bucketId query maps to that bucket's image album.
        assertEquals("/local/image/" + bucket, mDataManager.findPathByUri(
                Uri.parse(Images.Media.EXTERNAL_CONTENT_URI + "?bucketId=" + bucket)).toString());
        // The default set of an item is its bucket's album under "/local/all".
        assertEquals("/local/all/" + bucket, mDataManager.getDefaultSetOf(imagePath).toString());
        // A URI of an unknown authority gives no path.
        assertNull(mDataManager.findPathByUri(Uri.parse("content://elsewhere/images/1")));
    }

    @Test
    public void changesThroughTheDataManagerReachTheProvider() throws Exception {
        String dir = folder("edit");
        long id = insertImage(dir + "/edit.png", 1L);
        Path path = LocalImage.ITEM_PATH.getChild(id);

        // Each call is checked by reading the changed column back from the provider as a string.
        mDataManager.rotate(path, 90);
        assertEquals("90", TestGalleryActivity.readColumn(mResolver, id, "orientation"));
        mDataManager.updateFavorite(path, true);
        assertEquals("1", TestGalleryActivity.readColumn(mResolver, id, "is_favorite"));
        mDataManager.setLocation(path, 37.5, 127.25);
        assertEquals("37.5", TestGalleryActivity.readColumn(mResolver, id, "latitude"));
        assertEquals("127.25", TestGalleryActivity.readColumn(mResolver, id, "longitude"));

        mDataManager.delete(path);
        // After delete the row is gone, and the item's update() then returns null.
        assertNull(TestGalleryActivity.readColumn(mResolver, id, "_id"));
        assertNull(((MediaItem) mDataManager.getMediaObject(path)).update());
    }

    @Test
    public void changeMarksTheAlbumDirtyAndReloadReadsTheNewRow() {
        String dir = folder("change");
        long first = insertImage(dir + "/1.jpg", 1L);
        MediaSet album = mDataManager.getMediaSet("/local/image/" + bucketOf(first));
        album.reload();
        assertEquals(1, album.getMediaItemCount());

        // A one-element array holds the count because the anonymous listener can only capture a
        // final local.
        final int[] dirty = {0};
        ContentListener listener = new ContentListener() {
            @Override
            public void onContentDirty() {
                dirty[0]++;
            }
        };
        album.addContentListener(listener);
        long version = album.reload();
        // Reloading with no change returns the same version.
        assertEquals(version, album.reload());

        long second = insertImage(dir + "/2.jpg", 2L);
        // Idling the main looper delivers the provider's change notice to the album, which calls
        // the listener exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dirty[0]);
        // The next reload reports a newer version and reads the new row.
        assertTrue(album.reload() > version);
        assertEquals(2, album.getMediaItemCount());
        ArrayList<MediaItem> items = album.getMediaItem(0, 10);
        // The new row may come first or second, depending on the sort setting.
        assertTrue(items.get(0).getPath() == LocalImage.ITEM_PATH.getChild(second)
                || items.get(1).getPath() == LocalImage.ITEM_PATH.getChild(second));
    }
}
