/*
 * Registers a source under the prefix "ctest" with the app's data manager and checks the cluster
 * sets that the data manager builds over its sets. createMediaObject answers every path of the
 * prefix. "/ctest/places" gets a top set with one album of four located items, and any other path
 * gets a flat set of six items at fixed hours. Each test calls dataManager() first and asks for a
 * "/cluster/{base}/kind" path, whose braces name the base set's path. It reloads the cluster set
 * before reading its sub sets and their items.
 */
package com.lge.gallery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.gallery3d.app.GalleryAppImpl;
import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.util.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * "/cluster/{base}/time" splits the base set's items where they are more than two hours apart;
 * each ClusterAlbum lists its cluster's paths, as the delete check reads them. "geotag" (the
 * picker's set) and "location" group the items by place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class ClusterSourceTest {
    private static final long HOUR = 60 * 60 * 1000L;

    /** Latitude and longitude of the items of "/ctest/places": 0 and 3 in one town, 2 far off. */
    private static final double[][] PLACES = {{37.56, 126.97}, {0, 0}, {48.85, 2.35},
            {37.57, 126.98}};

    /**
     * An item with a fixed date and position, so that clustering only has these values to go by;
     * its image, decoder and size methods return null or zero.
     */
    private static class DatedItem extends MediaItem {
        final long mDate;
        final double mLat, mLng;

        DatedItem(Path path, long date, double lat, double lng) {
            // nextVersionNumber gives each item a version of its own.
            super(path, nextVersionNumber());
            mDate = date;
            mLat = lat;
            mLng = lng;
        }

        @Override public long getDateInMs() { return mDate; }
        /**
         * Writes into the caller's array, which needs room for at least two values.
         */
        @Override public void getLatLong(double[] latLong) {
            latLong[0] = mLat;
            latLong[1] = mLng;
        }
        @Override public ThreadPool.Job<Bitmap> requestImage(int type) { return null; }
        @Override public ThreadPool.Job<GalleryRegionDecoder> requestLargeImage() { return null; }
        @Override public String getMimeType() { return "image/jpeg"; }
        @Override public int getWidth() { return 0; }
        @Override public int getHeight() { return 0; }
    }

    private static Path place(int i) {
        return Path.fromString("/ctest/place/" + i);
    }

    /**
     * A source "ctest" whose set holds items taken at the given hours, and "/ctest/places", a top
     * set whose one album holds the items at PLACES.
     */
    private static class TestSource extends MediaSource {
        TestSource() {
            super("ctest");
        }

        /**
         * Builds the object for a "ctest" path. Every path other than "/ctest/places" gets the
         * six-item set, so "/ctest/set" needs no branch of its own.
         */
        @Override
        public MediaObject createMediaObject(Path path) {
            final ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            if (path.toString().equals("/ctest/places")) {
                for (int i = 0; i < PLACES.length; i++) {
                    // Every place item has the same date, HOUR, so only its position can separate
                    // it from the others.
                    items.add(new DatedItem(place(i), HOUR, PLACES[i][0], PLACES[i][1]));
                }
                // The album's path is "/ctest/places/0", the child of the top set's path.
                final MediaSet album = newSet(path.getChild(0), items);
                // The top set reports one sub set and returns the same album for any index.
                return new MediaSet(path, MediaObject.nextVersionNumber()) {
                    @Override public String getName() { return "top"; }
                    // Nothing in the set ever changes, so reload keeps reporting the version it
                    // was made with.
                    @Override public long reload() { return mDataVersion; }
                    @Override public int getSubMediaSetCount() { return 1; }
                    @Override public MediaSet getSubMediaSet(int index) { return album; }
                };
            }
            // Hours are listed newest first, so the gaps are 1, 1, 8, 1 and 79 hours. Splitting
            // where a gap is over two hours gives clusters {0,1,2}, {3,4} and {5}, of sizes 3, 2
            // and 1, which the time test expects.
            long[] hours = {100, 99, 98, 90, 89, 10};
            for (int i = 0; i < hours.length; i++) {
                items.add(new DatedItem(Path.fromString("/ctest/item/" + i), hours[i] * HOUR,
                        0, 0));
            }
            return newSet(path, items);
        }

        /**
         * Wraps a fixed list. getMediaItem copies a window whose end is clamped to the size, so
         * asking for more than is left returns what remains.
         */
        private static MediaSet newSet(Path path, final ArrayList<MediaItem> items) {
            return new MediaSet(path, MediaObject.nextVersionNumber()) {
                @Override public String getName() { return "base"; }
                @Override public long reload() { return mDataVersion; }
                @Override public int getMediaItemCount() { return items.size(); }
                @Override public ArrayList<MediaItem> getMediaItem(int start, int count) {
                    return new ArrayList<MediaItem>(items.subList(start,
                            Math.min(start + count, items.size())));
                }
            };
        }
    }

    /**
     * Each call adds a new TestSource to the app's data manager before returning it.
     */
    private static DataManager dataManager() {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        DataManager dataManager = app.getDataManager(false);
        dataManager.addMediaSource(new TestSource(), true);
        return dataManager;
    }

    @Test
    public void clustersByTimeGaps() {
        DataManager dataManager = dataManager();
        // "/ctest/set" falls into the six-item branch of TestSource.
        MediaSet set = dataManager.getMediaSet("/cluster/{/ctest/set}/time");
        set.reload();
        assertEquals(3, set.getSubMediaSetCount());
        int[] sizes = {3, 2, 1};
        for (int i = 0; i < sizes.length; i++) {
            MediaSet album = set.getSubMediaSet(i);
            assertTrue(album instanceof ClusterAlbum);
            // The cluster's list of paths and its item count must agree for every cluster.
            assertEquals(sizes[i], ((ClusterAlbum) album).getMediaItems().size());
            assertEquals(sizes[i], album.getMediaItemCount());
        }
        ClusterAlbum second = (ClusterAlbum) set.getSubMediaSet(1);
        // The second cluster starts at item 3, the first item after the 8-hour gap, which shows
        // that clusters keep the base set's order.
        assertEquals(Path.fromString("/ctest/item/3"), second.getMediaItems().get(0));
        // Only checks that the name is not empty, not its text.
        assertTrue(second.getName().length() > 0);
    }

    @Test
    public void geotagGroupsTheLocatedItemsByPlaceAndLocationAddsTheOthersLast() {
        DataManager dataManager = dataManager();
        MediaSet geotag = dataManager.getMediaSet("/cluster/{/ctest/places}/geotag");
        geotag.reload();
        // The item at (0, 0) is left out, which leaves two clusters: places 0 and 3 are close
        // together, and place 2 is far off.
        assertEquals(2, geotag.getSubMediaSetCount());
        assertEquals(Arrays.asList(place(0), place(3)),
                ((ClusterAlbum) geotag.getSubMediaSet(0)).getMediaItems());
        assertEquals(Arrays.asList(place(2)),
                ((ClusterAlbum) geotag.getSubMediaSet(1)).getMediaItems());
        // The picker's album page shows the set's own items: the clusters' items in order.
        ArrayList<MediaItem> items = geotag.getMediaItem(0, geotag.getMediaItemCount());
        // Flattening the clusters in order gives places 0, 3 and 2, so index 1 holds place 3.
        assertEquals(3, items.size());
        assertEquals(place(3), items.get(1).getPath());
        // A window from index 2 asking for five items is cut off at the end and starts with place
        // 2.
        assertEquals(place(2), geotag.getMediaItem(2, 5).get(0).getPath());

        MediaSet location = dataManager.getMediaSet("/cluster/{/ctest/places}/location");
        location.reload();
        // "location" has the same two place clusters, plus a third at index 2 that holds the item
        // at (0, 0).
        assertEquals(3, location.getSubMediaSetCount());
        assertEquals(Arrays.asList(place(1)),
                ((ClusterAlbum) location.getSubMediaSet(2)).getMediaItems());
    }
}
