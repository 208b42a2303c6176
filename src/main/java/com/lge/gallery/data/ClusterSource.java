package com.lge.gallery.data;

import android.content.Context;

import com.lge.gallery.appinterface.GalleryApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Source of sets whose items are grouped into clusters by time: "/cluster/{base}/time" holds one
 * ClusterAlbum "/cluster/{base}/time/k" per cluster of the base set's items.
 */
public class ClusterSource extends MediaSource {
    private static final int CLUSTER_ALBUMSET_TIME = 0;
    private static final int CLUSTER_ALBUM_TIME = 1;

    /**
     * Items taken further apart than this start a new cluster.
     */
    private static final long CLUSTER_SPLIT_TIME_IN_MS = 2 * 60 * 60 * 1000L;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher;

    public ClusterSource(GalleryApp application) {
        super("cluster");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/cluster/*/time", CLUSTER_ALBUMSET_TIME);
        mMatcher.add("/cluster/*/time/*", CLUSTER_ALBUM_TIME);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        DataManager dataManager = mApplication.getDataManager();
        switch (mMatcher.match(path)) {
            case CLUSTER_ALBUMSET_TIME: {
                MediaSet[] sets = ComboSource.getMediaSets(dataManager, mMatcher.getVar(0));
                return sets.length == 0 ? null
                        : new TimeClusterSet(path, mApplication, sets[0]);
            }
            case CLUSTER_ALBUM_TIME:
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

    private static class TimeClusterSet extends MediaSet implements ContentListener {
        private final GalleryApp mApplication;
        private final MediaSet mBaseSet;
        private ArrayList<ClusterAlbum> mAlbums = new ArrayList<ClusterAlbum>();

        TimeClusterSet(Path path, GalleryApp application, MediaSet baseSet) {
            super(path, INVALID_DATA_VERSION);
            mApplication = application;
            mBaseSet = baseSet;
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
            double[] latLong = new double[2];
            for (MediaItem mediaItem : mBaseSet.getMediaItem(0, mBaseSet.getMediaItemCount())) {
                SmallItem item = new SmallItem();
                item.path = mediaItem.getPath();
                item.dateInMs = mediaItem.getDateInMs();
                mediaItem.getLatLong(latLong);
                item.lat = latLong[0];
                item.lng = latLong[1];
                items.add(item);
            }

            Context context = mApplication.getAndroidContext();
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE");
            DataManager dataManager = mApplication.getDataManager();
            ArrayList<ClusterAlbum> albums = new ArrayList<ClusterAlbum>();
            ArrayList<Cluster> clusters = clusterByTime(items);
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
    }
}
