/*
 * Exposes one decoded bitmap through the TileProvider interface as a single tile in a one-by-one
 * grid at level 1, so callers that walk tiles need no separate path for a whole bitmap.
 */
package com.lge.gallery.vr.viewer.data;

import android.graphics.Bitmap;

import com.lge.gallery.common.Utils;

public class BitmapTileProvider implements TileProvider {
    private Tile mTile;
    private int mTileSize;

    public BitmapTileProvider(Bitmap bitmap) {
        mTile = new Tile(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 1);
        // The tile size is the larger bitmap dimension passed through Utils.nextPowerOf2.
        mTileSize = Utils.nextPowerOf2(Math.max(bitmap.getWidth(), bitmap.getHeight()));
    }

    @Override
    public int getTileSize() {
        return mTileSize;
    }

    @Override
    public int getWidthTileCount() {
        return 1;
    }

    @Override
    public int getHeightTileCount() {
        return 1;
    }

    /**
     * Indices are ignored, so every position returns the same tile.
     */
    @Override
    public Tile getTile(int x, int y) {
        return mTile;
    }

    @Override
    public int getCurrentTileLevel() {
        return 1;
    }

}
