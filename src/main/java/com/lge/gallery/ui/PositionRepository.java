package com.lge.gallery.ui;

import android.app.Activity;

import com.lge.gallery.appinterface.GalleryActivity;

import java.util.HashMap;

/**
 * Positions of items on screen, keyed by item identity, kept by the activity so that one page can
 * leave them for the next one to animate from. Positions are stored relative to the offset of the
 * view that put them.
 */
public class PositionRepository {

    public static class Position {
        public float x;
        public float y;
        public float z;
    }

    private final HashMap<Long, Position> mData = new HashMap<Long, Position>();
    private int mOffsetX;
    private int mOffsetY;

    public static PositionRepository getInstance(Activity activity) {
        return ((GalleryActivity) activity).getPositionRepository();
    }

    public void setOffset(int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    public void putPosition(long identity, Position position) {
        Position clone = new Position();
        clone.x = position.x - mOffsetX;
        clone.y = position.y - mOffsetY;
        clone.z = position.z;
        mData.put(identity, clone);
    }

    public void clear() {
        mData.clear();
    }
}
