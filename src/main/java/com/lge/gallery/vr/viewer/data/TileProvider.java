/*
 * Grid of tiles: tile size, grid dimensions, current level and the tile at each index.
 */
package com.lge.gallery.vr.viewer.data;

public interface TileProvider {
    public int getTileSize();

    public int getWidthTileCount();

    public int getHeightTileCount();

    public int getCurrentTileLevel();

    public Tile getTile(int horizontalIndex, int verticalIndex);
}
