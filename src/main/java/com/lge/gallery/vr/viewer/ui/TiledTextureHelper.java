/*
 * Divides a photo sphere into a grid of tiles and builds one TiledTexture mesh per tile.
 * prepareTiles computes one shared grid of points on the sphere, and genrateTextures cuts it into
 * per-tile vertex sets stored under keys built from column, row and tile level. After that,
 * loadTexture attaches decoded tiles by their offsets, and uploadAll, unloadAll and getTexture
 * work over the pool under the helper's lock.
 */
package com.lge.gallery.vr.viewer.ui;

import android.util.Log;
import android.util.LongSparseArray;

import com.lge.gallery.data.core.vr.PhotoSphereMetadata;
import com.lge.gallery.vr.viewer.data.Point;
import com.lge.gallery.vr.viewer.data.Tile;
import com.lge.gallery.vr.viewer.data.TileProvider;
import com.lge.gallery.vr.viewer.data.VrImage;
import com.lge.gallery.vr.viewer.view.GestureHandlerView;

import java.util.ArrayList;
import java.util.List;

public class TiledTextureHelper {
	private static final String TAG = TiledTextureHelper.class.getSimpleName();
	private static final float TWO_PI = (float) (2 * Math.PI);
    private static final float PI_DIV_BY_2 = (float) (Math.PI / 2);
    /**
     * Keys come from makeTileKey; LongSparseArray keeps them sorted, and that sorted order is the
     * order getTexture indexes.
     */
    private LongSparseArray<TiledTexture> mTexturePool = new LongSparseArray<TiledTexture>();
    private int mTileHeightCount;

    public TiledTextureHelper() {
    }

    public void prepareTiles(GestureHandlerView canvas, TileProvider provider, VrImage photoSphere, float radius) {
        int tileWidthCount = provider.getWidthTileCount();
        int tileHeightCount = provider.getHeightTileCount();
        mTileHeightCount = tileHeightCount;
        PhotoSphereMetadata metadata = photoSphere.getPhotoSphereMetaData();
        // This is the angle one full tile spans. Tile size 512 at level 1 on an 8192-pixel-wide
        // panorama gives 512 / 8192 * 2π ≈ 0.393 rad, so tesselation = ceil(0.393 / 0.05) = 8 and
        // each step is about 0.049 rad.
        float tileSliceAngleInRadians = ((float) (provider.getTileSize() * provider.getCurrentTileLevel())) / metadata.fullPanoWidthPixels * TWO_PI;
        // Maximum angle covered by one tessellation step
        int tesselation = (int) Math.ceil(tileSliceAngleInRadians / 0.05f);
        // Neighbouring tiles share their edge vertices, hence tesselation * count + 1 points per
        // axis; 3 columns at tesselation 8 give 25. verticalIndex counts columns and
        // horizontalIndex counts rows.
        int verticalIndex = tesselation * tileWidthCount + 1;
        int horizontalIndex = tesselation * tileHeightCount + 1;
        float normalTileWidth = tileSliceAngleInRadians / tesselation;
        float normalTileHeight = tileSliceAngleInRadians / tesselation;
        // The last tile column and row may be narrower than a full tile. round and
        // stretchTileHeight give their size as a fraction of a full slice.
        float lastTileWidth = (photoSphere.getHorizontalCircumference() - (((float) (tileWidthCount - 1)) * tileSliceAngleInRadians));
        float lastTileHeight = (photoSphere.getVerticalCircumference() - (((float) (tileHeightCount - 1)) * tileSliceAngleInRadians));
        float round = lastTileWidth / tileSliceAngleInRadians;
        float stretchTileHeight = lastTileHeight / tileSliceAngleInRadians;
        float verticalStartPos = (photoSphere.getVerticalStartPos() + photoSphere.getVerticalCircumference()) - 1.5707964f;
        float horizontalStartPos = -photoSphere.getHorizontalStartPos();

        Point[][] controlPoint = new Point[verticalIndex][horizontalIndex];
        Log.d(TAG, "tileUnit = " + tileSliceAngleInRadians + ", tessel = " + tesselation +
                ", tw = " + normalTileWidth + ", th = " + normalTileHeight +
                ", ltw = " + lastTileWidth + ", lth = " + lastTileHeight +
                ", hs = " + horizontalStartPos + ", vs = " + verticalStartPos);
        // Rows below tesselation use a step of normalTileHeight * stretchTileHeight, so the first
        // tile row spans lastTileHeight. Later rows use the normal step, shifted so that both
        // formulas meet at startIndex = tesselation with the value lastTileHeight -
        // verticalStartPos.
        for (int startIndex =0; startIndex < horizontalIndex; startIndex++) {
            float latitudeAngleRad = startIndex < tesselation ?
                    (((float) startIndex) * (normalTileHeight * stretchTileHeight)) - verticalStartPos :
                    ((((float) startIndex) * normalTileHeight) - verticalStartPos) - (tileSliceAngleInRadians - lastTileHeight);
            for (int endIndex =0; endIndex < verticalIndex; endIndex++) {
                float altitudeAngleRad = ((float) endIndex) * normalTileWidth;
                // Vertices of the last tile column are stretched to its actual width
                if (endIndex > (tileWidthCount - 1) * tesselation) {
                    // With 3 columns and tesselation 8, endIndex 0 to 16 keep the full step and 17
                    // to 24 use the step scaled by round.
                    altitudeAngleRad = ((float) ((tileWidthCount - 1) * tesselation)) * normalTileWidth;
                    altitudeAngleRad += (((float) (endIndex - ((tileWidthCount - 1) * tesselation))) * (normalTileWidth * round));
                }
                float altitudeAngleRad2 = (altitudeAngleRad - PI_DIV_BY_2) - (horizontalStartPos - 3.1415927f);
                float sinLatitude = (float) Math.sin(latitudeAngleRad);
                float sinAltitude = (float) Math.sin(altitudeAngleRad2);
                float cosLatitude = (float) Math.cos(latitudeAngleRad);
                float cosAltitude = (float) Math.cos(altitudeAngleRad2);
                // Converts latitude and longitude to Cartesian coordinates on a sphere of the
                // given radius, with y from latitude; the grid is indexed [column][row].
                controlPoint[endIndex][startIndex] = new Point((cosLatitude * cosAltitude) * radius, sinLatitude * radius, (sinAltitude * cosLatitude) * radius);
            }
        }
        genrateTextures(canvas, controlPoint, tesselation, provider);
    }    
    /**
     * Tile (i, j) takes the (tesselation + 1)^2 points starting at column i * tesselation and row
     * j * tesselation, in the row-major order TiledTexture's indices expect. Its position number
     * is i * rowCount + j.
     */
    private void genrateTextures(GestureHandlerView canvas, Point[][] vertices, int tesselation, TileProvider provider) {
        int verticalIndex = provider.getWidthTileCount();
        int horizontalIndex = provider.getHeightTileCount();
        TiledTexture[][] tileset = new TiledTexture[verticalIndex][horizontalIndex];
        int vAlpha = 0;
        for (int j = 0; j < horizontalIndex; j++) {
            int uAlpha = 0;
            for (int i = 0; i < verticalIndex; i++) {
                tileset[i][j] = new TiledTexture((i * horizontalIndex) + j, tesselation);
                tileset[i][j].setAssociatedCanvas(canvas);
                List<Point> tt = new ArrayList<Point>();
                for (int v = 0; v < tesselation + 1; v++) {
                    for (int u = 0; u < tesselation + 1; u++) {
                        tt.add(vertices[uAlpha + u][vAlpha + v]);
                    }
                }
                tileset[i][j].fillVertext(tt.toArray(new Point[0]));
                uAlpha += tesselation;
            }
            vAlpha += tesselation;
        }

        for (int i = 0; i < verticalIndex; i++) {
            for (int j = 0; j < horizontalIndex; j++) {
                mTexturePool.append(makeTileKey(i, j, provider.getCurrentTileLevel()), tileset[i][j]);
            }
        }
    }

    public int countTextures() {
        return mTexturePool.size();
    }

    @Override
    public LongSparseArray<TiledTexture> clone() {
        return mTexturePool.clone();
    }

    /**
     * The pool row counts from the opposite end of the tile's vertical offset, so with 4 rows
     * offset 0 maps to row 3. If the key is not in the pool, get returns null and setTile throws
     * NullPointerException.
     */
    public synchronized void loadTexture(Tile tile) {
        TiledTexture texture = mTexturePool.get(makeTileKey(
                tile.getHorizontalOffset(),
                mTileHeightCount - tile.getVerticalOffset() - 1,
                tile.getLevel()));
        texture.setTile(tile);
    }

    public synchronized void unloadAll() {
        for (int i = 0; i < mTexturePool.size(); i++) {
            mTexturePool.valueAt(i).unload();
        }
    }

    public synchronized void uploadAll(GestureHandlerView canvas) {
        for (int i = 0; i < mTexturePool.size(); i++) {
            mTexturePool.valueAt(i).upload(canvas);
        }
    }

    public synchronized TiledTexture getTexture(int index) {
        return mTexturePool.valueAt(index);
    }

    /**
     * Places x in bits 32 and up, y in bits 16 to 31 and level in bits 0 to 15, so x = 2, y = 1,
     * level = 4 gives 8590000132. Keys stay distinct only while y and level lie between 0 and
     * 65535.
     */
    private static long makeTileKey(int x, int y, int level) {
        long key = x;
        key = key << 16 | y;
        key = key << 16 | level;
        return key;
    }
}
