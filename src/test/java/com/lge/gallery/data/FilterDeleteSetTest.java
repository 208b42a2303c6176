/*
 * Checks FilterDeleteSet and FilterUtils' filter sets over base sets whose contents the test
 * controls. ItemSet keeps SnailItems in a list, and its remove() moves the data version so that a
 * set wrapping it sees the change on reload. ids() joins the path suffixes of a result into one
 * string, so an order of items reads as, for example, "0135". The first test reaches its set
 * through the data manager and the snail and combo paths. The second wraps an ItemSet directly,
 * and the third reaches one through paths built on the ItemSet's own path. Every test reloads a
 * wrapping set before reading it.
 */
package com.lge.gallery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.android.gallery3d.app.FilterUtils;
import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.appinterface.GalleryApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The photo page's set "/filter/delete/{/combo/item/{...}}": the filter, combo and snail sources
 * build it, and a deletion waiting in the undo bar hides its item, the others moving up, until it
 * is undone or its item leaves the base set. The slideshows' sets "/filter/mediatype/{type}/{set}"
 * and "/filter/highlight/{set}" keep some of the base set's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class FilterDeleteSetTest {
    /** A base set whose items can be taken out, as the provider would. */
    private static class ItemSet extends MediaSet {
        /**
         * Tests may add to this list directly, which does not move the version; only remove()
         * does. In the third test the adds happen before anything reloads.
         */
        final ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();

        ItemSet(String name, int count) {
            // Paths are "/name/set" and "/name/item/index", so an item's suffix is its starting
            // index, which ids() prints.
            super(Path.fromString("/" + name + "/set"), nextVersionNumber());
            for (int i = 0; i < count; i++) {
                mItems.add(new SnailItem(Path.fromString("/" + name + "/item/" + i)));
            }
        }

        /**
         * Later items shift down one index, and the new version tells sets that reload this one
         * that its content changed.
         */
        void remove(int index) {
            mItems.remove(index);
            mDataVersion = nextVersionNumber();
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public int getMediaItemCount() {
            return mItems.size();
        }

        @Override
        public ArrayList<MediaItem> getMediaItem(int start, int count) {
            // Both ends are clamped, so a start past the size gives an empty list instead of an
            // exception.
            int end = Math.min(start + count, mItems.size());
            return new ArrayList<MediaItem>(mItems.subList(Math.min(start, end), end));
        }

        @Override
        public long reload() {
            return mDataVersion;
        }
    }

    /**
     * Each item adds the last segment of its path, for example "3" for "/fdtest/item/3".
     */
    private static String ids(ArrayList<MediaItem> items) {
        StringBuilder sb = new StringBuilder();
        for (MediaItem item : items) {
            sb.append(item.getPath().getSuffix());
        }
        return sb.toString();
    }

    @Test
    public void photoPageSetThroughTheSources() {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        DataManager dataManager = app.getDataManager(false);
        int a = SnailSource.newId();
        int b = SnailSource.newId();
        // The combo of the two snail sets yields two items, one from each set, in the order the
        // braces list them.
        String combo = "/combo/item/{" + SnailSource.getSetPath(a) + ","
                + SnailSource.getSetPath(b) + "}";
        FilterDeleteSet set =
                (FilterDeleteSet) dataManager.getMediaSet("/filter/delete/{" + combo + "}");
        set.reload();
        assertEquals(2, set.getMediaItemCount());
        MediaItem first = set.getMediaItem(0, 2).get(0);
        MediaItem second = set.getMediaItem(0, 2).get(1);
        assertSame(dataManager.getMediaObject(SnailSource.getItemPath(a)), first);
        assertSame(dataManager.getMediaObject(SnailSource.getItemPath(b)), second);

        // The deletion records the item's path and its index in the base set. The count stays at 2
        // until the next reload applies the deletion.
        set.addDeletion(first.getPath(), 0);
        assertEquals(2, set.getMediaItemCount());
        set.reload();
        assertEquals(1, set.getNumberOfDeletions());
        // With the first item hidden, index 0 now returns the second item itself.
        assertSame(second, set.getMediaItem(0, 1).get(0));

        // Undoing the deletion and reloading brings the hidden item back, so the count returns to
        // 2.
        set.removeDeletion(first.getPath());
        set.reload();
        assertEquals(2, set.getMediaItemCount());
    }

    @Test
    public void deletionsFollowTheBaseSet() {
        ItemSet base = new ItemSet("fdtest", 6);
        FilterDeleteSet set = new FilterDeleteSet(Path.fromString("/fdtest/filter"), base);
        // Items 2 and 4 are marked at their base indexes. After reload the visible order is
        // 0,1,3,5, and a window at 2 of size 2 gives "35".
        set.addDeletion(base.mItems.get(2).getPath(), 2);
        set.addDeletion(base.mItems.get(4).getPath(), 4);
        set.reload();
        assertEquals(4, set.getMediaItemCount());
        assertEquals("0135", ids(set.getMediaItem(0, 10)));
        assertEquals("35", ids(set.getMediaItem(2, 2)));

        // An item before the deleted ones leaves: their indexes move down with it.
        base.remove(0);
        // The base is now 1,2,3,4,5, and the deletions sit at indexes 1 and 3. Visible items are
        // 1,3,5, and index 2 gives "5".
        set.reload();
        assertEquals("135", ids(set.getMediaItem(0, 10)));
        assertEquals("5", ids(set.getMediaItem(2, 1)));

        // A deleted item that leaves the base set is no longer a deletion.
        base.remove(1);
        // Index 1 of 1,2,3,4,5 is item 2, which was a deletion. Only item 4 is still hidden, and
        // the visible items do not change.
        set.reload();
        assertEquals(1, set.getNumberOfDeletions());
        assertEquals("135", ids(set.getMediaItem(0, 10)));

        set.clearDeletion();
        // With no deletions left, every base item shows: 1,3,4,5.
        set.reload();
        assertEquals("1345", ids(set.getMediaItem(0, 10)));
    }

    /**
     * A SnailItem that reports the given media type, so a type filter has something to tell apart.
     */
    private static MediaItem typed(String path, final int mediaType) {
        return new SnailItem(Path.fromString(path)) {
            @Override
            public int getMediaType() {
                return mediaType;
            }
        };
    }

    @Test
    public void mediaTypeAndHighlightFiltersKeepTheirItemsOfTheBaseSet() {
        DataManager dataManager =
                ((GalleryApp) RuntimeEnvironment.getApplication()).getDataManager(false);
        ItemSet album = new ItemSet("fttest", 2);
        // The album now holds i, v, 0 and 1 in that order.
        album.mItems.add(0, typed("/fttest/item/i", MediaObject.MEDIA_TYPE_IMAGE));
        album.mItems.add(1, typed("/fttest/item/v", MediaObject.MEDIA_TYPE_VIDEO));

        // The image-only filter path over "/fttest/set" keeps only "i", so the plain SnailItems 0
        // and 1 do not pass as images.
        MediaSet images = dataManager.getMediaSet(
                FilterUtils.newFilterPath("/fttest/set", FilterUtils.FILTER_IMAGE_ONLY));
        images.reload();
        assertEquals(1, images.getMediaItemCount());
        assertEquals("i", ids(images.getMediaItem(0, 10)));
        // Removing index 0 takes out "i", and the moved version makes the filter drop to no items.
        album.remove(0);
        images.reload();
        assertEquals(0, images.getMediaItemCount());

        MediaSet highlights = FilterUtils.createFilterHighlightSet(dataManager, "/fttest/set",
                new ArrayList<String>(Arrays.asList("/fttest/item/1", "/fttest/item/v")));
        highlights.reload();
        // The highlight set keeps the listed paths in the base set's order: the base is now v,0,1,
        // which gives "v1".
        assertEquals("v1", ids(highlights.getMediaItem(0, 10)));
        // The set of the path is handed new paths.
        FilterUtils.createFilterHighlightSet(dataManager, "/fttest/set",
                new ArrayList<String>(Arrays.asList("/fttest/item/0")));
        // Reloading the first reference now yields only item 0.
        highlights.reload();
        assertEquals("0", ids(highlights.getMediaItem(0, 10)));
    }
}
