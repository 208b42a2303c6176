/*
 * Covers the slideshow sources and the adapter built on them. The sequential source gives the
 * album in order, wrapping when it repeats and returning null past the end when it doesn't. The
 * shuffle source gives each item once per round the size of the album. The adapter, over a
 * sequential source, hands decoded slides from a start path and skips an item deleted during
 * playback. Each source is reloaded before it is read. The adapter tests pause in finally, so
 * decoding stops even when an assertion fails.
 */
package com.lge.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;
import com.lge.gallery.data.SlideshowSlide;
import com.lge.gallery.ui.TestAlbum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
    private GalleryActivity mActivity;

    @Before
    public void setUp() {
        mActivity = TestGalleryActivity.create();
    }

    @Test
    public void sequentialSourceGivesTheAlbumInOrderAndRepeatsOrStops() throws Exception {
        MediaSet album = TestAlbum.create(mActivity, 3);
        ArrayList<MediaItem> items = album.getMediaItem(0, 3);

        SlideshowSequentialSource once = new SlideshowSequentialSource(album, false);
        once.reload();
        for (int i = 0; i < 3; i++) {
            assertSame(items.get(i), once.getMediaItem(i));
        }
        // Without repeat, index 3 on three items is past the end.
        assertNull(once.getMediaItem(3));

        SlideshowSequentialSource repeat = new SlideshowSequentialSource(album, true);
        repeat.reload();
        // Repeating wraps by album size: index 3 gives item 0 (3 mod 3), and index 8 gives item 2
        // (8 mod 3).
        assertSame(items.get(0), repeat.getMediaItem(3));
        assertSame(items.get(2), repeat.getMediaItem(8));
        // The search for item 1's path, with hint 0, finds index 1.
        assertEquals(1, repeat.findItemIndex(items.get(1).getPath(), 0));
    }

    @Test
    public void shuffleSourceGivesEachImageOncePerRound() throws Exception {
        MediaSet album = TestAlbum.create(mActivity, 4);
        ArrayList<MediaItem> items = album.getMediaItem(0, 4);
        Set<Path> all = new HashSet<Path>();
        for (MediaItem item : items) {
            all.add(item.getPath());
        }

        SlideshowShuffleSource repeat = new SlideshowShuffleSource(album, true);
        repeat.reload();
        // Round r covers indices 4r to 4r+3; for example, round 1 is 4..7. Each round's set must
        // equal all four paths, so a round has no repeats or misses, though its order may differ.
        for (int round = 0; round < 3; round++) {
            Set<Path> shown = new HashSet<Path>();
            for (int i = 0; i < 4; i++) {
                shown.add(repeat.getMediaItem(round * 4 + i).getPath());
            }
            assertEquals(all, shown);
        }

        SlideshowShuffleSource once = new SlideshowShuffleSource(album, false);
        once.reload();
        assertNotNull(once.getMediaItem(3));
        // A single pass ends after four items: index 3 exists and index 4 is null.
        assertNull(once.getMediaItem(4));
    }

    @Test
    public void adapterHandsSlidesInOrderFromTheStartItemToTheEnd() throws Exception {
        MediaSet album = TestAlbum.create(mActivity, 3);
        ArrayList<MediaItem> items = album.getMediaItem(0, 3);
        SlideshowDataAdapter adapter = new SlideshowDataAdapter(mActivity,
                new SlideshowSequentialSource(album, false), 0, items.get(1).getPath());
        adapter.resume();
        try {
            // nextSlide returns a future, and get() waits for the decoded slide.
            SlideshowSlide slide = adapter.nextSlide(null).get();
            assertSame(items.get(1), slide.item);
            assertEquals(1, slide.index);
            assertNotNull(slide.bitmap);
            assertSame(items.get(2), adapter.nextSlide(null).get().item);
            // After items 1 and 2, the non-repeating source is exhausted and the result is null.
            assertNull(adapter.nextSlide(null).get());
        } finally {
            adapter.pause();
        }
    }

    @Test
    public void adapterSkipsAnItemRemovedWhilePlaying() throws Exception {
        MediaSet album = TestAlbum.create(mActivity, 3);
        ArrayList<MediaItem> items = album.getMediaItem(0, 3);
        SlideshowDataAdapter adapter = new SlideshowDataAdapter(mActivity,
                new SlideshowSequentialSource(album, false), 0, null);
        adapter.resume();
        try {
            assertSame(items.get(0), adapter.nextSlide(null).get().item);
            // The row is deleted through the resolver. Idling the main looper delivers the change
            // before the next slide is requested.
            mActivity.getAndroidContext().getContentResolver().delete(
                    items.get(1).getContentUri(), null, null);
            shadowOf(Looper.getMainLooper()).idle();
            // Item 1 is skipped and item 2 follows item 0.
            assertSame(items.get(2), adapter.nextSlide(null).get().item);
        } finally {
            adapter.pause();
        }
    }
}
