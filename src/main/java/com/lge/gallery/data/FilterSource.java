package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;

/**
 * Source of sets that show another set or item filtered: "/filter/delete/{set}" hides the items
 * waiting in the undo bar to be deleted, "/filter/burstshot/{item}" lists the frames of a burst
 * shot, "/filter/mediatype/{type}/{set}" lists the set's items of one media type and
 * "/filter/highlight/{set}" the set's items whose paths it is handed.
 */
public class FilterSource extends MediaSource {
    private static final int FILTER_BY_DELETE = 0;
    private static final int FILTER_BURST_SHOT = 1;
    private static final int FILTER_BY_MEDIATYPE = 2;
    private static final int FILTER_HIGHLIGHT = 3;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher;

    public FilterSource(GalleryApp application) {
        super("filter");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/filter/delete/*", FILTER_BY_DELETE);
        mMatcher.add("/filter/burstshot/*", FILTER_BURST_SHOT);
        mMatcher.add("/filter/mediatype/*/*", FILTER_BY_MEDIATYPE);
        mMatcher.add("/filter/highlight/*", FILTER_HIGHLIGHT);
    }

    /**
     * Null when the filtered set or item does not exist.
     */
    @Override
    public MediaObject createMediaObject(Path path) {
        DataManager dataManager = mApplication.getDataManager();
        switch (mMatcher.match(path)) {
            case FILTER_BY_DELETE: {
                MediaSet[] sets = ComboSource.getMediaSets(dataManager, mMatcher.getVar(0));
                return sets.length == 0 ? null : new FilterDeleteSet(path, sets[0]);
            }
            case FILTER_BURST_SHOT: {
                String itemPath = unwrap(mMatcher.getVar(0));
                MediaObject item = dataManager.getMediaObject(itemPath);
                return (item instanceof MediaItem)
                        ? new FilterBurstShotSet(path, mApplication, (MediaItem) item) : null;
            }
            case FILTER_BY_MEDIATYPE: {
                int mediaType = mMatcher.getIntVar(0);
                MediaSet[] sets = ComboSource.getMediaSets(dataManager, mMatcher.getVar(1));
                return sets.length == 0 ? null : new FilterTypeSet(path, sets[0], mediaType);
            }
            case FILTER_HIGHLIGHT: {
                MediaSet[] sets = ComboSource.getMediaSets(dataManager, mMatcher.getVar(0));
                return sets.length == 0 ? null : new FilterHighlightSet(path, sets[0]);
            }
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }

    private static String unwrap(String segment) {
        return (segment.startsWith("{") && segment.endsWith("}"))
                ? segment.substring(1, segment.length() - 1) : segment;
    }
}
