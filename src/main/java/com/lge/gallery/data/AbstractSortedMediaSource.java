package com.lge.gallery.data;

import com.lge.gallery.data.MediaSet.ItemConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A source whose items live under an image and a video item path with numeric ids
 * ("/local/image/item/12"): items are mapped in runs of nearby ids, each run looked up in one
 * query by getMediaItemsById.
 */
public abstract class AbstractSortedMediaSource extends MediaSource {

    /**
     * Longest id distance looked up in one query.
     */
    private static final int BATCH_FETCH_COUNT = 500;

    private static final Comparator<PathId> sIdComparator = new Comparator<PathId>() {
        @Override
        public int compare(PathId p1, PathId p2) {
            String s1 = p1.path.getSuffix();
            String s2 = p2.path.getSuffix();
            int len1 = s1.length();
            int len2 = s2.length();
            // Shorter numbers are smaller, equal lengths compare as text.
            if (len1 < len2) {
                return -1;
            } else if (len1 > len2) {
                return 1;
            } else {
                return s1.compareTo(s2);
            }
        }
    };

    protected AbstractSortedMediaSource(String prefix) {
        super(prefix);
    }

    protected abstract Path getImageItemPath();

    protected abstract Path getVideoItemPath();

    /**
     * The items of the ids, which are sorted ascending; the result has one slot per id, null where
     * no row was found.
     */
    protected abstract MediaItem[] getMediaItemsById(boolean isImage, ArrayList<Integer> ids);

    @Override
    public void mapMediaItems(ArrayList<PathId> list, ItemConsumer consumer) {
        ArrayList<PathId> imageList = new ArrayList<PathId>();
        ArrayList<PathId> videoList = new ArrayList<PathId>();
        ArrayList<PathId> otherList = new ArrayList<PathId>();
        Path imageItemPath = getImageItemPath();
        Path videoItemPath = getVideoItemPath();
        for (int i = 0, n = list.size(); i < n; i++) {
            PathId pid = list.get(i);
            Path parent = pid.path.getParent();
            if (parent == imageItemPath) {
                imageList.add(pid);
            } else if (parent == videoItemPath) {
                videoList.add(pid);
            } else {
                otherList.add(pid);
            }
        }
        processMapMediaItems(imageList, consumer, true);
        processMapMediaItems(videoList, consumer, false);
        // Items under other paths (burst frames...) are created one by one.
        super.mapMediaItems(otherList, consumer);
    }

    private void processMapMediaItems(ArrayList<PathId> list, ItemConsumer consumer,
            boolean isImage) {
        Collections.sort(list, sIdComparator);
        int n = list.size();
        for (int i = 0; i < n; ) {
            PathId pid = list.get(i);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            int startId = Integer.parseInt(pid.path.getSuffix());
            ids.add(startId);

            int j;
            for (j = i + 1; j < n; j++) {
                int curId = Integer.parseInt(list.get(j).path.getSuffix());
                if (curId - startId >= BATCH_FETCH_COUNT) {
                    break;
                }
                ids.add(curId);
            }

            MediaItem[] items = getMediaItemsById(isImage, ids);
            for (int k = i; k < j; k++) {
                MediaItem item = items[k - i];
                if (item != null) {
                    consumer.consume(list.get(k).id, item);
                }
            }
            i = j;
        }
    }
}
