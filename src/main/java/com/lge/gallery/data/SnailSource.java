package com.lge.gallery.data;

import com.lge.gallery.appinterface.GalleryApp;

/**
 * Source of the camera's live screen nail shown in front of the camera roll: each id gives a
 * set "/snail/set/id" holding the one item "/snail/item/id".
 */
public class SnailSource extends MediaSource {
    private static final int SNAIL_ALBUM = 0;
    private static final int SNAIL_ITEM = 1;

    private static int sNextId;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher;

    public SnailSource(GalleryApp application) {
        super("snail");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add("/snail/set/*", SNAIL_ALBUM);
        mMatcher.add("/snail/item/*", SNAIL_ITEM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case SNAIL_ALBUM: {
                SnailItem item = (SnailItem) mApplication.getDataManager().getMediaObject(
                        getItemPath(mMatcher.getIntVar(0)));
                return new SnailAlbum(path, item);
            }
            case SNAIL_ITEM:
                return new SnailItem(path);
            default:
                throw new RuntimeException("bad path: " + path);
        }
    }

    /**
     * A new id for a set and its item.
     */
    public static synchronized int newId() {
        return sNextId++;
    }

    public static Path getSetPath(int id) {
        return Path.fromString("/snail/set").getChild(id);
    }

    public static Path getItemPath(int id) {
        return Path.fromString("/snail/item").getChild(id);
    }
}
