/*
 * Cuts a large image into 1024-pixel tiles that are decoded on demand from a GalleryRegionDecoder.
 * The constructor fixes one sample size from the pixel budget and derives the downsampled image
 * size and the tile grid from it. getTile maps a grid index back to a rectangle in original pixels
 * and decodes that rectangle with the same sample size.
 */
package com.lge.gallery.vr.viewer.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.vr.viewer.util.PanoramaViewerUtils;

public class RegionalTileProvider implements TileProvider {
    private static final int TILE_SIZE = 1024;

    private GalleryRegionDecoder mRegionDecoder;
    private final int mSampleSize;
    private final int mOriginalWidth;
    private final int mOriginalHeight;
    private final int mImageWidth;
    private final int mImageHeight;
    private final int mWidthTileCount;
    private final int mHeightTileCount;

    public RegionalTileProvider(GalleryRegionDecoder regionDecoder, int maxPixels) {
        mRegionDecoder = regionDecoder;
        mOriginalWidth = mRegionDecoder.getWidth();
        mOriginalHeight = mRegionDecoder.getHeight();
        // For example, an 8000x4000 image with sample size 2 becomes 4000x2000, giving a grid of
        // ceil(4000/1024)=4 by ceil(2000/1024)=2 tiles.
        mSampleSize = PanoramaViewerUtils.computeSampleSizeWithPixels(mOriginalWidth, mOriginalHeight, maxPixels);
        mImageWidth = (int) (mOriginalWidth / mSampleSize);
        mImageHeight = (int) (mOriginalHeight / mSampleSize);
        mWidthTileCount = (int) Math.ceil(mImageWidth / (double) TILE_SIZE);
        mHeightTileCount = (int) Math.ceil(mImageHeight / (double) TILE_SIZE);
    }

    @Override
    public int getTileSize() {
        return TILE_SIZE;
    }

    @Override
    public int getWidthTileCount() {
        return mWidthTileCount;
    }

    @Override
    public int getHeightTileCount() {
        return mHeightTileCount;
    }

    /**
     * Returns null when the region decoder yields no bitmap. The tile's offsets are the grid
     * indices and its size is the decoded bitmap's own, so edge tiles can be smaller than
     * TILE_SIZE.
     */
    @Override
    public Tile getTile(int horizontalIndex, int verticalIndex) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferQualityOverSpeed = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = mSampleSize;

        bitmap = mRegionDecoder.decodeRegion(getTileRect(horizontalIndex, verticalIndex),
                options);
        if (bitmap == null) {
            return null;
        }
        return new Tile(bitmap, horizontalIndex, verticalIndex, bitmap.getWidth(),
                bitmap.getHeight(), mSampleSize);

    }

    /**
     * Works in original image pixels: each tile spans TILE_SIZE * sampleSize source pixels. The
     * last column and row stretch to the image edge, so the remainder lost to integer division is
     * still covered; in the example above, column 3 spans 6144 to 8000.
     */
    private Rect getTileRect(int horizontalIndex, int verticalIndex) {
        int left = horizontalIndex * TILE_SIZE * mSampleSize;
        int top = verticalIndex * TILE_SIZE * mSampleSize;
        int right, bottom;
        if (horizontalIndex == mWidthTileCount - 1) {
            right = mOriginalWidth;
        } else {
            right = left + TILE_SIZE * mSampleSize;
        }
        if (verticalIndex == mHeightTileCount - 1) {
            bottom = mOriginalHeight;
        } else {
            bottom = top + TILE_SIZE * mSampleSize;
        }
        return new Rect(left, top, right, bottom);
    }

    @Override
    public int getCurrentTileLevel() {
        return mSampleSize;
    }
}
