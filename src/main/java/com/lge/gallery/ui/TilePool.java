package com.lge.gallery.ui;

import java.util.ArrayList;

/**
 * Keeps recycled tiles so that their textures and objects are reused for the next image instead
 * of being created again. Used from the decoder threads and the GL thread.
 */
public class TilePool {
    private static final int MAX_POOLED_TILES = 64;

    private final ArrayList<ScreennailTile> mTiles = new ArrayList<ScreennailTile>();

    /** A recycled tile, or null when none is kept. */
    public synchronized ScreennailTile get() {
        int size = mTiles.size();
        return size == 0 ? null : mTiles.remove(size - 1);
    }

    /** Frees the tile's texture and keeps the tile, unless the pool is full. */
    public synchronized void add(ScreennailTile tile) {
        tile.recycle();
        tile.setStateRecycled();
        if (mTiles.size() < MAX_POOLED_TILES && !mTiles.contains(tile)) {
            mTiles.add(tile);
        }
    }
}
