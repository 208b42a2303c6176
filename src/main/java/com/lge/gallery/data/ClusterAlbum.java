package com.lge.gallery.data;

import java.util.ArrayList;

/**
 * One cluster of a clustered set ("/cluster/{base}/{kind}/k"): the items a data.Cluster grouped,
 * named by the cluster's date caption.
 */
public class ClusterAlbum extends MediaSet {
    private final DataManager mDataManager;
    private final MediaSet mParent;
    private ArrayList<Path> mPaths = new ArrayList<Path>();
    private String mName = "";

    public ClusterAlbum(Path path, DataManager dataManager, MediaSet parent) {
        super(path, nextVersionNumber());
        mDataManager = dataManager;
        mParent = parent;
    }

    /**
     * Takes the items and caption of a new clustering.
     */
    void setCluster(Cluster cluster, String name) {
        ArrayList<Path> paths = new ArrayList<Path>();
        for (SmallItem item : cluster.getItems()) {
            paths.add(item.path);
        }
        mPaths = paths;
        mName = name;
        mDataVersion = nextVersionNumber();
    }

    /**
     * The paths of the cluster's items, in the base set's order.
     */
    public ArrayList<Path> getMediaItems() {
        return mPaths;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getMediaItemCount() {
        return mPaths.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<Path> paths = mPaths;
        int end = Math.min(start + count, paths.size());
        if (start >= end) {
            return new ArrayList<MediaItem>();
        }
        final MediaItem[] buf = new MediaItem[end - start];
        final int offset = start;
        mDataManager.mapMediaItems(new ArrayList<Path>(paths.subList(start, end)),
                new ItemConsumer() {
                    @Override
                    public void consume(int index, MediaItem item) {
                        buf[index - offset] = item;
                    }
                }, start);
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(buf.length);
        for (MediaItem item : buf) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    /**
     * The clustering is redone by the parent set, which gives this album its new items.
     */
    @Override
    public long reload() {
        if (mParent.reload() > mDataVersion) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public int getSourceType() {
        return mParent.getSourceType();
    }
}
