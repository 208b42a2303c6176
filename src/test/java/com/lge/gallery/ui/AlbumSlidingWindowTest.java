/*
 * Builds a 20-item test album behind an AlbumDataAdapter and wraps it in an AlbumSlidingWindow
 * with cache size 8. Before each test the window is resumed and the test waits until it reports
 * all 20 items; after each test the window is paused. The test moves the active range from the
 * start to the end of the album. It checks which slots hold entries, that visible entries gain a
 * bitmap texture, and that an entry leaving the window has its bitmap recycled.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.app.AlbumDataAdapter;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * An album view's sliding window over the album's data adapter: the entries of the visible slots
 * are made and their thumbnails loaded; entries that leave the window are freed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class AlbumSlidingWindowTest {
    private static final int COUNT = 20;
    /**
     * Size of the content window around the active range; with the active range 0..4 at the album
     * start, slots 0..7 are filled and slot 8 is not.
     */
    private static final int CACHE_SIZE = 8;

    private ArrayList<MediaItem> mItems;
    private AlbumSlidingWindow mWindow;

    @Before
    public void setUp() throws Exception {
        GalleryActivity gallery = TestGalleryActivity.create();
        MediaSet album = TestAlbum.create(gallery, COUNT);
        mItems = album.getMediaItem(0, COUNT);
        mWindow = new AlbumSlidingWindow(gallery, new AlbumDataAdapter(gallery, album),
                CACHE_SIZE);
        mWindow.resume();
        // setUp waits, through TestGalleryActivity.waitFor, until size() reports all 20 items, so
        // no test sets a window before the album has loaded.
        TestGalleryActivity.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mWindow.size() == COUNT;
            }
        });
    }

    @After
    public void tearDown() {
        mWindow.pause();
    }

    /**
     * Waits until every slot in [start, end) has an entry with a bitmapTexture; a null entry
     * counts as not ready, since entries and thumbnails both arrive after the call that asks for
     * them.
     */
    private void waitForThumbnails(final int start, final int end) throws Exception {
        TestGalleryActivity.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = start; i < end; i++) {
                    AlbumSlidingWindow.AlbumEntry entry = mWindow.get(i);
                    if (entry == null || entry.bitmapTexture == null) return false;
                }
                return true;
            }
        });
    }

    @Test
    public void visibleItemsAreLoadedAndItemsThatLeaveTheWindowAreFreed() throws Exception {
        mWindow.setActiveWindow(0, 4);
        waitForThumbnails(0, 4);
        // Entries exist for the whole 8-slot content window, not only the 4 visible slots, and
        // each one wraps the album's item at the same index.
        for (int i = 0; i < CACHE_SIZE; i++) {
            assertSame(mItems.get(i).getPath(), mWindow.get(i).item.getPath());
        }
        assertNull(mWindow.get(CACHE_SIZE));

        AlbumSlidingWindow.AlbumEntry first = mWindow.get(0);
        // Jumping to 16..20 moves the content window to the album's end, so slots 0 and 11 both
        // fall outside it. Slot 0's bitmap is recycled at once, before any wait.
        mWindow.setActiveWindow(16, 20);
        assertNull(mWindow.get(0));
        assertTrue(first.bitmapTexture.getBitmap().isRecycled());
        waitForThumbnails(16, 20);
        assertSame(mItems.get(16).getPath(), mWindow.get(16).item.getPath());
        assertNull(mWindow.get(11));
    }
}
