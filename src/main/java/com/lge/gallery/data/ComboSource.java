package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;

import java.util.ArrayList;

/**
 * Source of sets made of other sets one after the other: "/combo/{set1,set2,...}" lists the
 * albums of set1, then those of set2 (the local and the carrier cloud albums shown together),
 * "/combo/item/{set1,set2,...}" lists the items of set1, then those of set2... (the photo page
 * puts the camera's screen nail set in front of the camera roll this way).
 */
public class ComboSource extends MediaSource {
    private static final int COMBO_ALBUMSET = 0;
    private static final int COMBO_ALBUM = 1;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher;

    public ComboSource(GalleryApp application) {
        super("combo");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/combo/*", COMBO_ALBUMSET);
        mMatcher.add("/combo/item/*", COMBO_ALBUM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        DataManager dataManager = mApplication.getDataManager();
        switch (mMatcher.match(path)) {
            case COMBO_ALBUMSET:
                return new ComboAlbumSet(path, getMediaSets(dataManager, mMatcher.getVar(0)));
            case COMBO_ALBUM:
                return new ComboAlbum(path, getMediaSets(dataManager, mMatcher.getVar(0)));
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }

    /**
     * The sets of a path segment "{/a/b,/c/d}" (or of one path without braces); a comma inside
     * inner braces does not split. Paths that name no set are left out.
     */
    static MediaSet[] getMediaSets(DataManager dataManager, String segment) {
        if (segment.startsWith("{") && segment.endsWith("}")) {
            segment = segment.substring(1, segment.length() - 1);
        }
        ArrayList<MediaSet> sets = new ArrayList<MediaSet>();
        int brace = 0;
        int begin = 0;
        for (int i = 0, n = segment.length(); i <= n; i++) {
            char c = i < n ? segment.charAt(i) : ',';
            if (c == '{') {
                brace++;
            } else if (c == '}') {
                brace--;
            } else if (c == ',' && brace == 0) {
                String path = segment.substring(begin, i).trim();
                MediaSet set = path.isEmpty() ? null : dataManager.getMediaSet(path);
                if (set != null) {
                    sets.add(set);
                }
                begin = i + 1;
            }
        }
        return sets.toArray(new MediaSet[sets.size()]);
    }

    /**
     * A set made of its sets: it listens to them, and a reload that finds one of them changed
     * gives it a new version.
     */
    private abstract static class ComboSet extends MediaSet implements ContentListener {
        protected final MediaSet[] mSets;

        ComboSet(Path path, MediaSet[] sets) {
            super(path, nextVersionNumber());
            mSets = sets;
            for (MediaSet set : sets) {
                set.addContentListener(this);
            }
        }

        @Override
        public long reload() {
            boolean changed = false;
            for (MediaSet set : mSets) {
                if (set.reload() > mDataVersion) {
                    changed = true;
                }
            }
            if (changed) {
                mDataVersion = nextVersionNumber();
            }
            return mDataVersion;
        }

        @Override
        public void onContentDirty() {
            notifyContentChanged();
        }
    }

    /**
     * The sub-sets of its sets in a row; named after the first set.
     */
    private static class ComboAlbumSet extends ComboSet {
        ComboAlbumSet(Path path, MediaSet[] sets) {
            super(path, sets);
        }

        @Override
        public String getName() {
            return mSets.length == 0 ? "" : mSets[0].getName();
        }

        @Override
        public int getSubMediaSetCount() {
            int count = 0;
            for (MediaSet set : mSets) {
                count += set.getSubMediaSetCount();
            }
            return count;
        }

        @Override
        public MediaSet getSubMediaSet(int index) {
            for (MediaSet set : mSets) {
                int size = set.getSubMediaSetCount();
                if (index < size) {
                    return set.getSubMediaSet(index);
                }
                index -= size;
            }
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The items of its sets in a row. Name and source type are those of the last set, the main
     * one that the others are put in front of.
     */
    private static class ComboAlbum extends ComboSet {
        ComboAlbum(Path path, MediaSet[] sets) {
            super(path, sets);
        }

        @Override
        public ArrayList<MediaItem> getMediaItem(int start, int count) {
            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            for (MediaSet set : mSets) {
                if (count <= 0) {
                    break;
                }
                int size = set.getMediaItemCount();
                if (start < size) {
                    int fetch = Math.min(count, size - start);
                    items.addAll(set.getMediaItem(start, fetch));
                    count -= fetch;
                    start = 0;
                } else {
                    start -= size;
                }
            }
            return items;
        }

        @Override
        public int getMediaItemCount() {
            int count = 0;
            for (MediaSet set : mSets) {
                count += set.getMediaItemCount();
            }
            return count;
        }

        @Override
        public boolean isLeafAlbum() {
            return true;
        }

        @Override
        public String getName() {
            return mSets.length == 0 ? "" : mSets[mSets.length - 1].getName();
        }

        @Override
        public int getSourceType() {
            return mSets.length == 0 ? 0 : mSets[mSets.length - 1].getSourceType();
        }
    }
}
