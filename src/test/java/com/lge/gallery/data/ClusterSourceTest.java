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

/**
 * "/cluster/{base}/time" splits the base set's items where they are more than two hours apart;
 * each ClusterAlbum lists its cluster's paths, as the delete check reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class ClusterSourceTest {
    private static final long HOUR = 60 * 60 * 1000L;

    private static class DatedItem extends MediaItem {
        final long mDate;

        DatedItem(Path path, long date) {
            super(path, nextVersionNumber());
            mDate = date;
        }

        @Override public long getDateInMs() { return mDate; }
        @Override public ThreadPool.Job<Bitmap> requestImage(int type) { return null; }
        @Override public ThreadPool.Job<GalleryRegionDecoder> requestLargeImage() { return null; }
        @Override public String getMimeType() { return "image/jpeg"; }
        @Override public int getWidth() { return 0; }
        @Override public int getHeight() { return 0; }
    }

    /** A source "ctest" whose one set holds items taken at the given hours. */
    private static class TestSource extends MediaSource {
        TestSource() {
            super("ctest");
        }

        @Override
        public MediaObject createMediaObject(Path path) {
            final ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            long[] hours = {100, 99, 98, 90, 89, 10};
            for (int i = 0; i < hours.length; i++) {
                items.add(new DatedItem(Path.fromString("/ctest/item/" + i), hours[i] * HOUR));
            }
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

    @Test
    public void clustersByTimeGaps() {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        DataManager dataManager = app.getDataManager(false);
        dataManager.addMediaSource(new TestSource(), true);

        MediaSet set = dataManager.getMediaSet("/cluster/{/ctest/set}/time");
        set.reload();
        assertEquals(3, set.getSubMediaSetCount());
        int[] sizes = {3, 2, 1};
        for (int i = 0; i < sizes.length; i++) {
            MediaSet album = set.getSubMediaSet(i);
            assertTrue(album instanceof ClusterAlbum);
            assertEquals(sizes[i], ((ClusterAlbum) album).getMediaItems().size());
            assertEquals(sizes[i], album.getMediaItemCount());
        }
        ClusterAlbum second = (ClusterAlbum) set.getSubMediaSet(1);
        assertEquals(Path.fromString("/ctest/item/3"), second.getMediaItems().get(0));
        assertTrue(second.getName().length() > 0);
    }
}
