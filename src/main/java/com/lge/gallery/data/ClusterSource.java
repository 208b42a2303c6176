package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.util.GalleryUtils;
import com.lge.gallery.util.MapUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Source of sets whose items are grouped into clusters: "/cluster/{base}/time" by time,
 * "/cluster/{base}/location" by place (the items without a location last, in a cluster of their
 * own) and "/cluster/{base}/geotag" by place for the items that have a location. Each holds one
 * ClusterAlbum "/cluster/{base}/{kind}/k" per cluster, and as its own items those of its
 * clusters in cluster order, as the picker's album page shows them.
 */
public class ClusterSource extends MediaSource {
    private static final int CLUSTER_ALBUM = 0;
    // The cluster kinds of FilterUtils.newClusterPath.
    private static final int CLUSTER_ALBUMSET_TIME = 2;
    private static final int CLUSTER_ALBUMSET_LOCATION = 4;
    private static final int CLUSTER_ALBUMSET_GEOTAG = 64;

    /**
     * Items taken further apart than this start a new cluster.
     */
    private static final long CLUSTER_SPLIT_TIME_IN_MS = 2 * 60 * 60 * 1000L;

    /**
     * Items taken within this distance of the first item of a place cluster join it.
     */
    private static final double CLUSTER_PLACE_RADIUS_IN_METERS = 10 * 1000;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher;

    public ClusterSource(GalleryApp application) {
        super("cluster");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/cluster/*/time", CLUSTER_ALBUMSET_TIME);
        mMatcher.add("/cluster/*/location", CLUSTER_ALBUMSET_LOCATION);
        mMatcher.add("/cluster/*/geotag", CLUSTER_ALBUMSET_GEOTAG);
        mMatcher.add("/cluster/*/time/*", CLUSTER_ALBUM);
        mMatcher.add("/cluster/*/location/*", CLUSTER_ALBUM);
        mMatcher.add("/cluster/*/geotag/*", CLUSTER_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        DataManager dataManager = mApplication.getDataManager();
        int kind = mMatcher.match(path);
        switch (kind) {
            case CLUSTER_ALBUMSET_TIME:
            case CLUSTER_ALBUMSET_LOCATION:
            case CLUSTER_ALBUMSET_GEOTAG: {
                MediaSet[] sets = ComboSource.getMediaSets(dataManager, mMatcher.getVar(0));
                return sets.length == 0 ? null
                        : new ClusterSet(path, mApplication, sets[0], kind);
            }
            case CLUSTER_ALBUM:
                // The parent gives the album its items when it clusters.
                return new ClusterAlbum(path, dataManager, dataManager.getMediaSet(path.getParent()));
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }

    /**
     * Splits items ordered by time where two neighbours are more than the split time apart;
     * items without a date join the cluster they come in.
     */
    static ArrayList<Cluster> clusterByTime(ArrayList<SmallItem> items) {
        ArrayList<Cluster> clusters = new ArrayList<Cluster>();
        Cluster current = null;
        long lastDate = 0;
        for (SmallItem item : items) {
            boolean split = item.dateInMs != 0 && lastDate != 0
                    && Math.abs(item.dateInMs - lastDate) > CLUSTER_SPLIT_TIME_IN_MS;
            if (current == null || split) {
                current = new Cluster();
                clusters.add(current);
            }
            current.addItem(item);
            if (item.dateInMs != 0) {
                lastDate = item.dateInMs;
            }
        }
        return clusters;
    }

    /**
     * Groups the items that have a location by place, each cluster gathering the items near its
     * first one, in the order the places first come; the items without a location follow in one
     * cluster when withoutLocation, and are left out otherwise.
     */
    static ArrayList<Cluster> clusterByLocation(ArrayList<SmallItem> items,
            boolean withoutLocation) {
        ArrayList<Cluster> clusters = new ArrayList<Cluster>();
        Cluster unlocated = new Cluster();
        for (SmallItem item : items) {
            if (!MapUtils.isValidLocation(item.lat, item.lng)) {
                unlocated.addItem(item);
                continue;
            }
            Cluster place = null;
            for (Cluster cluster : clusters) {
                SmallItem first = cluster.getItems().get(0);
                if (GalleryUtils.fastDistanceMeters(Math.toRadians(first.lat),
                        Math.toRadians(first.lng), Math.toRadians(item.lat),
                        Math.toRadians(item.lng)) <= CLUSTER_PLACE_RADIUS_IN_METERS) {
                    place = cluster;
                    break;
                }
            }
            if (place == null) {
                place = new Cluster();
                clusters.add(place);
            }
            place.addItem(item);
        }
        if (withoutLocation && unlocated.size() > 0) {
            clusters.add(unlocated);
        }
        return clusters;
    }

    private static class ClusterSet extends MediaSet implements ContentListener {
        private final GalleryApp mApplication;
        private final MediaSet mBaseSet;
        private final int mKind;
        private ArrayList<ClusterAlbum> mAlbums = new ArrayList<ClusterAlbum>();

        ClusterSet(Path path, GalleryApp application, MediaSet baseSet, int kind) {
            super(path, INVALID_DATA_VERSION);
            mApplication = application;
            mBaseSet = baseSet;
            mKind = kind;
            baseSet.addContentListener(this);
        }

        @Override
        public String getName() {
            return mBaseSet.getName();
        }

        @Override
        public int getSubMediaSetCount() {
            return mAlbums.size();
        }

        @Override
        public MediaSet getSubMediaSet(int index) {
            return mAlbums.get(index);
        }

        @Override
        public int getMediaItemCount() {
            int count = 0;
            for (ClusterAlbum album : mAlbums) {
                count += album.getMediaItemCount();
            }
            return count;
        }

        @Override
        public ArrayList<MediaItem> getMediaItem(int start, int count) {
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            int offset = 0;
            for (ClusterAlbum album : mAlbums) {
                int size = album.getMediaItemCount();
                int from = Math.max(start - offset, 0);
                int to = Math.min(start + count - offset, size);
                if (from < to) {
                    items.addAll(album.getMediaItem(from, to - from));
                }
                offset += size;
            }
            return items;
        }

        @Override
        public int getSourceType() {
            return mBaseSet.getSourceType();
        }

        @Override
        public void onContentDirty() {
            notifyContentChanged();
        }

        @Override
        public synchronized long reload() {
            if (mBaseSet.reload() > mDataVersion) {
                mDataVersion = nextVersionNumber();
                updateClusters();
            }
            return mDataVersion;
        }

        private void updateClusters() {
            ArrayList<SmallItem> items = new ArrayList<SmallItem>();
            addItems(mBaseSet, items);

            Context context = mApplication.getAndroidContext();
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE");
            DataManager dataManager = mApplication.getDataManager();
            ArrayList<ClusterAlbum> albums = new ArrayList<ClusterAlbum>();
            ArrayList<Cluster> clusters = (mKind == CLUSTER_ALBUMSET_TIME) ? clusterByTime(items)
                    : clusterByLocation(items, mKind == CLUSTER_ALBUMSET_LOCATION);
            for (int i = 0, n = clusters.size(); i < n; i++) {
                Cluster cluster = clusters.get(i);
                ClusterAlbum album;
                synchronized (DataManager.LOCK) {
                    Path childPath = mPath.getChild(i);
                    album = (ClusterAlbum) dataManager.peekMediaObject(childPath);
                    if (album == null) {
                        album = new ClusterAlbum(childPath, dataManager, this);
                    }
                }
                album.setCluster(cluster,
                        cluster.generateCaption(context, dateFormat, dayOfWeekFormat));
                albums.add(album);
            }
            mAlbums = albums;
        }

        /**
         * The items of the set; for a set without items of its own (a top set such as
         * "/local/image"), those of its sub-sets, each reloaded first.
         */
        private static void addItems(MediaSet set, ArrayList<SmallItem> items) {
            int count = set.getMediaItemCount();
            if (count == 0) {
                for (int i = 0, n = set.getSubMediaSetCount(); i < n; i++) {
                    MediaSet subSet = set.getSubMediaSet(i);
                    subSet.reload();
                    addItems(subSet, items);
                }
                return;
            }
            double[] latLong = new double[2];
            for (MediaItem mediaItem : set.getMediaItem(0, count)) {
                SmallItem item = new SmallItem();
                item.path = mediaItem.getPath();
                item.dateInMs = mediaItem.getDateInMs();
                mediaItem.getLatLong(latLong);
                item.lat = latLong[0];
                item.lng = latLong[1];
                items.add(item);
            }
        }
    }
}
