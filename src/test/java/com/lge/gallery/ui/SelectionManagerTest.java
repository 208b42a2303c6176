/*
 * Builds a three-image album with TestAlbum and drives a SelectionManager over it. Each listener
 * callback is logged into mEvents as text such as "mode 1", "all true" or "failed 1". The tests
 * compare the selected paths in the order they are reported, and also the exact callback sequence.
 * Only mode changes, select-all results and failures are logged; per-item changes and
 * direct-selection notices are ignored.
 */
package com.lge.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.app.TestGalleryActivity;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Selecting the items of an album: toggling, selecting all (then deselecting some), the limit on
 * the number of items, single selection, and the selected paths reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SelectionManagerTest {
    private Path mP0;
    private Path mP1;
    private Path mP2;
    private SelectionManager mManager;
    /**
     * An ordered log that is compared as a whole, so both which events fire and their order are
     * checked.
     */
    private final ArrayList<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        GalleryActivity gallery = TestGalleryActivity.create();
        MediaSet album = TestAlbum.create(gallery, 3);
        // The paths are read in the album's own order, which is the order selectAll later reports.
        ArrayList<MediaItem> items = album.getMediaItem(0, 3);
        mP0 = items.get(0).getPath();
        mP1 = items.get(1).getPath();
        mP2 = items.get(2).getPath();
        mManager = new SelectionManager(gallery, false);
        // The album set here is where selectAll takes its three items from.
        mManager.setSourceMediaSet(album);
        mManager.setSelectionListener(new SelectionManager.SelectionListener() {
            @Override
            public void onSelectionModeChange(int mode) {
                mEvents.add("mode " + mode);
            }

            @Override
            public void onSelectionChange(Path path, boolean selected) {
            }

            @Override
            public void onAllItemSelected(boolean isAllSelected,
                    HashSet<SelectionManager.SelectionError> errors) {
                mEvents.add("all " + isAllSelected);
            }

            @Override
            public void onSelectionFailed(int category, int errorCode, Path path) {
                mEvents.add("failed " + category);
            }

            @Override
            public void onDirectSelectionMode() {
            }
        });
    }

    @Test
    public void toggleSelectsInClickOrderAndSelectAllKeepsExceptions() {
        assertTrue(mManager.toggle(mP2));
        assertTrue(mManager.toggle(mP0));
        assertTrue(mManager.inSelectionMode());
        // Toggled items are reported in click order, mP2 before mP0, not in album order.
        assertEquals(Arrays.asList(mP2, mP0), mManager.getSelected(false));
        mManager.toggle(mP2);
        assertEquals(Arrays.asList(mP0), mManager.getSelected(false));

        // Select-all replaces the click order with album order. The expected log places "mode 3"
        // and "all true" at this step.
        mManager.selectAll();
        assertEquals(3, mManager.getSelectedCount());
        assertEquals(Arrays.asList(mP0, mP1, mP2), mManager.getSelected(false));
        // Deselecting one item after select-all keeps the rest selected and logs "all false".
        mManager.toggle(mP1);
        assertFalse(mManager.isItemSelected(mP1));
        assertEquals(Arrays.asList(mP0, mP2), mManager.getSelected(false));

        mManager.finishSelectionMode();
        assertFalse(mManager.isItemSelected(mP0));
        assertEquals(0, mManager.getSelectedCount());
        // Trace of the log: the first toggle enters selection mode (mode 1); select-all gives mode
        // 3 and all true; deselecting mP1 gives all false; finishing gives mode 2. Toggles made
        // within a mode log nothing.
        assertEquals(Arrays.asList("mode 1", "mode 3", "all true", "all false", "mode 2"),
                mEvents);
    }

    @Test
    public void theLimitRefusesMoreItemsAndSelectAll() {
        // Caps the selection at two items.
        mManager.setSelectableNum(2, 0);
        assertTrue(mManager.toggle(mP0));
        assertTrue(mManager.toggle(mP1));
        // The third toggle is refused: it returns false and logs "failed 1". selectAll is refused
        // the same way, which leaves only the first two selected.
        assertFalse(mManager.toggle(mP2));
        mManager.selectAll();
        assertEquals(Arrays.asList(mP0, mP1), mManager.getSelected(false));
        assertEquals(Arrays.asList("mode 1", "failed 1", "failed 1"), mEvents);
    }

    @Test
    public void singleSelectionKeepsTheLastChoiceOnly() {
        // In single selection each toggle replaces the earlier choice and selectAll adds nothing,
        // so only mP2 remains. No log is checked here.
        mManager.startSingleSelectionMode(SelectionManager.SINGLE_SELECTION_MODE);
        mManager.toggle(mP0);
        mManager.toggle(mP2);
        mManager.selectAll();
        assertTrue(mManager.isDirectSelection());
        assertEquals(Arrays.asList(mP2), mManager.getSelected(false));
    }
}
