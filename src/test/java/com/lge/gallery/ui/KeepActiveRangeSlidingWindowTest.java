package com.lge.gallery.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lge.gallery.app.AlbumDataAdapter;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.util.SortingOrderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Pausing an album view's window (the page goes to the background) keeps the visible slots and
 * frees the rest of the content window.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepActiveRangeSlidingWindowTest {

    @Test
    public void pauseFreesEverySlotAfterTheVisibleOnes() throws Exception {
        GalleryActivity gallery = TestGalleryActivity.create();
        // Made on the main thread first, as the pages do, before the album loads in the background.
        SortingOrderManager.getInstance(gallery.getAndroidContext());
        final AlbumSlidingWindow window = new AlbumSlidingWindow(gallery,
                new AlbumDataAdapter(gallery, TestAlbum.create(gallery, 12)), 8);
        window.resume();
        TestGalleryActivity.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return window.size() == 12;
            }
        });
        // Visible slots 0..3; the content window is 0..7.
        window.setActiveWindow(0, 4);
        assertNotNull(window.get(4));

        window.pause();

        assertNotNull(window.get(3));
        for (int i = 4; i < 8; i++) {
            assertNull("slot " + i, window.get(i));
        }
    }
}
