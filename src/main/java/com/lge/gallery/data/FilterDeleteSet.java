package com.lge.gallery.data;

import android.content.Context;

import java.util.ArrayList;

/**
 * A set that shows its base set without the items waiting in the undo bar to be deleted. The
 * deletions asked for take effect at the next reload(), which also finds each one's index again
 * in the base set, so an item deleted at index 3 keeps hiding index 3 while the others move up.
 */
public class FilterDeleteSet extends MediaSet implements ContentListener {
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_REMOVE = 2;
    private static final int REQUEST_CLEAR = 3;

    /**
     * How far around the hinted indexes reload() looks for the deleted items.
     */
    private static final int SEARCH_MARGIN = 5;

    private static class Request {
        final int type;
        final Path path;
        final int indexHint;

        Request(int type, Path path, int indexHint) {
            this.type = type;
            this.path = path;
            this.indexHint = indexHint;
        }
    }

    private static class Deletion {
        final Path path;
        int index;

        Deletion(Path path, int index) {
            this.path = path;
            this.index = index;
        }
    }

    private final MediaSet mBaseSet;
    // Requests not applied yet; guarded by itself.
    private final ArrayList<Request> mRequests = new ArrayList<Request>();
    // Deletions in effect, ordered by index in the base set.
    private ArrayList<Deletion> mCurrent = new ArrayList<Deletion>();

    public FilterDeleteSet(Path path, MediaSet baseSet) {
        super(path, INVALID_DATA_VERSION);
        mBaseSet = baseSet;
        mBaseSet.addContentListener(this);
    }

    @Override
    public String getName() {
        return mBaseSet.getName();
    }

    @Override
    public int getMediaItemCount() {
        return mBaseSet.getMediaItemCount() - mCurrent.size();
    }

    /**
     * The items at [start, start + count) of this set: the base set's items from a position moved
     * by the deletions before start, with the deleted ones among them taken out.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        if (count <= 0) {
            return new ArrayList<MediaItem>();
        }
        int end = start + count - 1;
        ArrayList<Deletion> current = mCurrent;
        int n = current.size();
        // i: the number of deletions before start; j: the number before end.
        int i = 0;
        while (i < n && current.get(i).index - i <= start) {
            i++;
        }
        int j = i;
        while (j < n && current.get(j).index - j <= end) {
            j++;
        }
        ArrayList<MediaItem> base = mBaseSet.getMediaItem(start + i, count + (j - i));
        for (int m = j - 1; m >= i; m--) {
            int k = current.get(m).index - (start + i);
            if (k < base.size()) {
                base.remove(k);
            }
        }
        return base;
    }

    @Override
    public long reload() {
        boolean newData = mBaseSet.reload() > mDataVersion;
        synchronized (mRequests) {
            if (!newData && mRequests.isEmpty()) {
                return mDataVersion;
            }
            for (Request r : mRequests) {
                switch (r.type) {
                    case REQUEST_ADD:
                        if (findDeletion(r.path) < 0) {
                            mCurrent.add(new Deletion(r.path, r.indexHint));
                        }
                        break;
                    case REQUEST_REMOVE: {
                        int index = findDeletion(r.path);
                        if (index >= 0) {
                            mCurrent.remove(index);
                        }
                        break;
                    }
                    case REQUEST_CLEAR:
                        mCurrent.clear();
                        break;
                }
            }
            mRequests.clear();
        }

        if (!mCurrent.isEmpty()) {
            // The hints may be stale after the base set changed: look the items up around them
            // and keep the deletions whose items are still there, with their indexes now.
            int minIndex = mCurrent.get(0).index;
            int maxIndex = minIndex;
            for (Deletion d : mCurrent) {
                minIndex = Math.min(minIndex, d.index);
                maxIndex = Math.max(maxIndex, d.index);
            }
            int from = Math.max(minIndex - SEARCH_MARGIN, 0);
            int to = Math.min(maxIndex + SEARCH_MARGIN + 1, mBaseSet.getMediaItemCount());
            ArrayList<MediaItem> items = mBaseSet.getMediaItem(from, Math.max(to - from, 0));
            ArrayList<Deletion> result = new ArrayList<Deletion>();
            for (int i = 0; i < items.size(); i++) {
                MediaItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                int index = findDeletion(item.getPath());
                if (index >= 0) {
                    Deletion d = mCurrent.remove(index);
                    d.index = from + i;
                    result.add(d);
                }
            }
            mCurrent = result;
        }

        mDataVersion = nextVersionNumber();
        return mDataVersion;
    }

    private int findDeletion(Path path) {
        for (int i = 0, n = mCurrent.size(); i < n; i++) {
            if (mCurrent.get(i).path == path) {
                return i;
            }
        }
        return -1;
    }

    private void sendRequest(int type, Path path, int indexHint) {
        synchronized (mRequests) {
            mRequests.add(new Request(type, path, indexHint));
        }
        notifyContentChanged();
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    /**
     * Hides the item of the path, which is at about indexHint in the base set.
     */
    public void addDeletion(Path path, int indexHint) {
        sendRequest(REQUEST_ADD, path, indexHint);
    }

    public void removeDeletion(Path path) {
        sendRequest(REQUEST_REMOVE, path, 0);
    }

    public void clearDeletion() {
        sendRequest(REQUEST_CLEAR, null, 0);
    }

    /**
     * The deletions in effect, which change only at reload().
     */
    public int getNumberOfDeletions() {
        return mCurrent.size();
    }

    @Override
    public int getSourceType() {
        return mBaseSet.getSourceType();
    }

    @Override
    public boolean isAvailable(Context context) {
        return mBaseSet.isAvailable(context);
    }
}
