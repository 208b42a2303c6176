/*
 * Decodes one square tile of a large image at a downsampling level, with a border of extra pixels
 * on every side, and can sharpen it afterwards. createTile turns the tile position into a source
 * rectangle in full-resolution coordinates and picks one of two decode paths: decoding straight
 * into a pooled or new bitmap, or decoding only the part inside the image and padding it into a
 * new square. When the sharpen feature flag is on and a manager is given, tiles on an image edge
 * get their border filled with stretched edge pixels before the sharpen effect runs. Every
 * decodeRegion call is synchronized on the decoder, so threads building tiles in parallel take
 * turns on it.
 */
package com.lge.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.lge.gallery.LGConfig;
import com.lge.gallery.data.BitmapPool;
import com.lge.gallery.decoder.GalleryRegionDecoder;
import com.lge.gallery.ui.filter.ImageProcessingManager;

/**
 * This class has been created for supporting tile rendering.
 */
public class BitmapTileFactory {
    private static final String TAG = "BitmapTileFactory";
    private static final boolean PERF_PROFILE = false;

    /**
     * x and y are the full-resolution top-left corner of the tile, not counting the border.
     * Returns null when there is no decoder or the decode yields nothing; otherwise each side is
     * about tileSize + 2 * borderSize pixels at the level's scale.
     */
    public static Bitmap createTile(GalleryRegionDecoder regionDecoder,
            int fullWidth, int fullHeight,
            ImageProcessingManager imageProcessingManger, int level,
            int x, int y, int tileSize, int borderSize, BitmapPool pool) {
        if (regionDecoder == null) return null;
        // Sizes are scaled to full resolution to match inSampleSize. For example, level 2,
        // tileSize 254 and borderSize 1 give 1016 + 4 + 4 = 1024 source pixels, which decode to
        // 256 = allocatingSize.
        int borderForLevel = borderSize << level;
        int regionForLevel = tileSize << level;
        Rect wantRegion = new Rect(x - borderForLevel, y - borderForLevel,
                x + regionForLevel + borderForLevel,
                y + regionForLevel + borderForLevel);
        Rect newRegion = new Rect(0, 0, fullWidth, fullHeight);
        // True when the wanted area extends past the image, for example at x = 0 where the left
        // edge is negative. A reused bitmap then has to be erased, because the decoder leaves
        // those pixels as they were.
        boolean clearPadding = !newRegion.contains(wantRegion);
        boolean useInbitmap = regionDecoder.inBitmapSupported();
        int allocatingSize = tileSize + borderSize * 2;
        Bitmap tile = null;
        Options option = new Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        option.inPreferQualityOverSpeed = true;
        option.inMutable = true;
        option.inSampleSize = 1 << level;
        if (useInbitmap) {
            tile = decodeTileUsingInBitmap(regionDecoder, option, pool, wantRegion,
                    allocatingSize, clearPadding);
        } else {
            tile = decodeTile(regionDecoder, option, wantRegion, newRegion, allocatingSize,
                    level);
        }
        if (tile == null) {
            Log.w(TAG, "fail in decoding region");
            return null;
        }
        // Edge borders are filled before the sharpen step below, so the sharpen input already has
        // image-like pixels in its padding.
        Bitmap effectAppliedBitmap = getBitmapForEffect(imageProcessingManger,
                level, fullWidth, fullHeight, x, y, borderSize, pool, tile,
                regionForLevel, borderForLevel, wantRegion);

        tile = getEffectAppliedBitmap(imageProcessingManger, effectAppliedBitmap);
        return tile;

    }

    /**
     * Decodes into a pooled bitmap when one is available, or else into a new square of
     * allocatingSize.
     */
    private static Bitmap decodeTileUsingInBitmap(GalleryRegionDecoder regionDecoder,
            Options option, BitmapPool pool, Rect region, int allocatingSize,
            boolean clearPadding) {
        Bitmap inBitmap = null;
        if (pool != null) {
            inBitmap = pool.getBitmap();
        }
        Bitmap tile;
        if (inBitmap != null) {
            if (clearPadding) {
                inBitmap.eraseColor(0);
            }
        } else {
            inBitmap = Bitmap.createBitmap(allocatingSize,
                    allocatingSize, Bitmap.Config.ARGB_8888);
        }
        option.inBitmap = inBitmap;
        tile = inBitmap;
        try {
            synchronized (regionDecoder) {
                tile = regionDecoder.decodeRegion(region, option);
            }
        } finally {
            // If the decoder returned a bitmap other than the one supplied, the supplied one goes
            // back to the pool. If decodeRegion throws, tile still equals inBitmap, so nothing is
            // recycled.
            if (option.inBitmap != tile && option.inBitmap != null) {
                if (pool != null) {
                    pool.recycle(option.inBitmap);
                }
                option.inBitmap = null;
            }
        }
        return tile;
    }

    private static Bitmap decodeTile(GalleryRegionDecoder regionDecoder, Options option,
            Rect wantRegion, Rect newRegion, int allocatingSize,
            int level) {
        Bitmap tile;
        // intersect changes newRegion in place to the part inside the image. That part is what
        // gets decoded, and the offset below is measured from it.
        newRegion.intersect(wantRegion);
        synchronized (regionDecoder) {
            tile = regionDecoder.decodeRegion(newRegion, option);
        }
        if (tile == null || wantRegion.equals(newRegion)) {
            return tile;
        }
        Bitmap bitmap = Bitmap.createBitmap(allocatingSize,
                allocatingSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The offset is in scaled pixels. With x = 0, level 2 and borderForLevel 4, left is -4
        // against 0, so the decode is drawn at 4 >> 2 = 1, which equals borderSize.
        canvas.drawBitmap(tile, (newRegion.left - wantRegion.left) >> level,
                (newRegion.top - wantRegion.top) >> level, null);
        // Once copied, the clipped decode is no longer needed and is recycled.
        tile.recycle();
        tile = bitmap;
        return tile;
    }

    private static Bitmap getEffectAppliedBitmap(ImageProcessingManager imageProcessingManger,
            Bitmap tile) {
        if (imageProcessingManger != null) {
            SystemClock.uptimeMillis();
            imageProcessingManger.create(ImageProcessingManager.Effect.SHARPEN);
            tile = imageProcessingManger.getSharpenBitmap(tile);
        }
        return tile;
    }

    private static Bitmap getBitmapForEffect(ImageProcessingManager imageProcessingManger,
            int level, int fullWidth, int fullHeight,
            int x, int y, int borderSize, BitmapPool pool,
            Bitmap tile, int regionForLevel, int borderForLevel,
            Rect wantRegion) {
        if (!LGConfig.Feature.FEATURE_SHARPEN_FILTER || imageProcessingManger == null) {
            return tile;
        }
        // With no border there are no padding pixels to fill.
        if (borderForLevel <= 0) return tile;
        boolean isLeft = x == 0;
        boolean isTop = y == 0;
        // A tile counts as right or bottom when its full-resolution span reaches the image edge.
        boolean isRight = x + regionForLevel >= fullWidth;
        boolean isBottom = y + regionForLevel >= fullHeight;
        if (!(isLeft || isTop || isRight || isBottom)) return tile;
        Bitmap newTile = Bitmap.createBitmap(tile);
        Canvas canvas = new Canvas(newTile);
        int width = tile.getWidth();
        int height = tile.getHeight();

        // Stretches image column borderSize, the first real column, across the left border columns
        // 0 to borderSize.
        if (isLeft) {
            Rect src = new Rect(borderSize, 0, borderSize + 1, height);
            Rect dst = new Rect(0, 0, borderSize, height);
            canvas.drawBitmap(tile, src, dst, null);
        }

        if (isTop) {
            // When the left border is also filled, the top strip starts after it and leaves the
            // corner as already drawn.
            Rect src = new Rect(isLeft ? borderSize : 0, borderSize, width, borderSize + 1);
            Rect dst = new Rect(isLeft ? borderSize : 0, 0, width, borderSize);
            canvas.drawBitmap(tile, src, dst, null);
        }

        if (isRight) {
            // This is the tile column just past the last image column. For fullWidth 1000, level
            // 0, border 1 and left 767, it is 234: image column 999 sits at 232, and column 232 is
            // stretched over 233 to 235.
            int rightLevelEdge = ((fullWidth + borderForLevel) - wantRegion.left) >> level;
            if (rightLevelEdge < width) {
                Rect src = new Rect(rightLevelEdge - borderSize - 1, isTop ? borderSize : 0,
                        rightLevelEdge - 1, height);
                Rect dst = new Rect(rightLevelEdge - 1, isTop ? borderSize : 0,
                        Math.min(rightLevelEdge + borderSize + 1, width), height);
                canvas.drawBitmap(tile, src, dst, null);
            }
        }

        if (isBottom) {
            int bottomLevelEdge = ((fullHeight + borderForLevel) - wantRegion.top) >> level;
            if (bottomLevelEdge < height) {
                Rect src = new Rect(isLeft ? borderSize : 0, bottomLevelEdge - borderSize - 1,
                        isRight ? width - 1 : width, bottomLevelEdge - 1);
                Rect dst = new Rect(isLeft ? borderSize : 0, bottomLevelEdge - 1,
                        isRight ? width - 1 : width,
                        Math.min(bottomLevelEdge + borderSize + 1, height));
                canvas.drawBitmap(tile, src, dst, null);
            }
        }

        // The decoded tile goes back to the pool; the caller receives the padded copy.
        if (pool != null) {
            pool.recycle(tile);
        }
        return newTile;
    }
}
