package com.lge.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.LocalImage;
import com.lge.gallery.data.LocalMediaItem;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.SlideshowSlide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The slideshow's data: its sources over an album of the media provider stand-in and the adapter
 * that decodes their items into slides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SlideshowDataAdapterTest {
    private static int sNextDir;

    private GalleryActivity mActivity;

    @Before
    public void setUp() {
        mActivity = TestGalleryActivity.create();
    }

    /** An album of count new images, one file each; returns its items in the album's order. */
    private ArrayList<MediaItem> createAlbum(int count, MediaSet[] album) throws IOException {
        ContentResolver resolver = mActivity.getAndroidContext().getContentResolver();
        File dir = new File(Environment.getExternalStorageDirectory(), "slideshow" + sNextDir++);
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
            if (i == 0) first = id;
        }
        LocalMediaItem item = (LocalMediaItem) mActivity.getDataManager().getMediaObject(
                LocalImage.ITEM_PATH.getChild(first));
        album[0] = mActivity.getDataManager().getMediaSet("/local/image/" + item.getBucketId());
        album[0].reload();
        return album[0].getMediaItem(0, count);
    }

    @Test
    public void sequentialSourceGivesTheAlbumInOrderAndRepeatsOrStops() throws Exception {
        MediaSet[] album = new MediaSet[1];
        ArrayList<MediaItem> items = createAlbum(3, album);

        SlideshowSequentialSource once = new SlideshowSequentialSource(album[0], false);
        once.reload();
        for (int i = 0; i < 3; i++) {
            assertSame(items.get(i), once.getMediaItem(i));
        }
        assertNull(once.getMediaItem(3));

        SlideshowSequentialSource repeat = new SlideshowSequentialSource(album[0], true);
        repeat.reload();
        assertSame(items.get(0), repeat.getMediaItem(3));
        assertSame(items.get(2), repeat.getMediaItem(8));
        assertEquals(1, repeat.findItemIndex(items.get(1).getPath(), 0));
    }

    @Test
    public void shuffleSourceGivesEachImageOncePerRound() throws Exception {
        MediaSet[] album = new MediaSet[1];
        ArrayList<MediaItem> items = createAlbum(4, album);
        Set<Path> all = new HashSet<Path>();
        for (MediaItem item : items) {
            all.add(item.getPath());
        }

        SlideshowShuffleSource repeat = new SlideshowShuffleSource(album[0], true);
        repeat.reload();
        for (int round = 0; round < 3; round++) {
            Set<Path> shown = new HashSet<Path>();
            for (int i = 0; i < 4; i++) {
                shown.add(repeat.getMediaItem(round * 4 + i).getPath());
            }
            assertEquals(all, shown);
        }

        SlideshowShuffleSource once = new SlideshowShuffleSource(album[0], false);
        once.reload();
        assertNotNull(once.getMediaItem(3));
        assertNull(once.getMediaItem(4));
    }

    @Test
    public void adapterHandsSlidesInOrderFromTheStartItemToTheEnd() throws Exception {
        MediaSet[] album = new MediaSet[1];
        ArrayList<MediaItem> items = createAlbum(3, album);
        SlideshowDataAdapter adapter = new SlideshowDataAdapter(mActivity,
                new SlideshowSequentialSource(album[0], false), 0, items.get(1).getPath());
        adapter.resume();
        try {
            SlideshowSlide slide = adapter.nextSlide(null).get();
            assertSame(items.get(1), slide.item);
            assertEquals(1, slide.index);
            assertNotNull(slide.bitmap);
            assertSame(items.get(2), adapter.nextSlide(null).get().item);
            assertNull(adapter.nextSlide(null).get());
        } finally {
            adapter.pause();
        }
    }

    @Test
    public void adapterSkipsAnItemRemovedWhilePlaying() throws Exception {
        MediaSet[] album = new MediaSet[1];
        ArrayList<MediaItem> items = createAlbum(3, album);
        SlideshowDataAdapter adapter = new SlideshowDataAdapter(mActivity,
                new SlideshowSequentialSource(album[0], false), 0, null);
        adapter.resume();
        try {
            assertSame(items.get(0), adapter.nextSlide(null).get().item);
            mActivity.getAndroidContext().getContentResolver().delete(
                    items.get(1).getContentUri(), null, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(items.get(2), adapter.nextSlide(null).get().item);
        } finally {
            adapter.pause();
        }
    }
}
