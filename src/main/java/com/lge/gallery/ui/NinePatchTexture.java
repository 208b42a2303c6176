package com.lge.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A nine-patch drawable resource. The stretchable parts of the image grow to fill the size it is
 * drawn at while the fixed parts keep their size; when the fixed parts alone do not fit they all
 * shrink alike. An image without a nine-patch chunk is stretched whole.
 */
public class NinePatchTexture extends ResourceTexture {
    // Bytes before the division arrays of a serialized chunk (android's Res_png_9patch).
    private static final int CHUNK_HEADER_SIZE = 32;

    private int[] mDivX;
    private int[] mDivY;
    private Rect mPaddings;

    private final RectF mSource = new RectF();
    private final RectF mTarget = new RectF();

    /**
     * A map of at most CACHE_SIZE entries that drops the least recently used one when it grows
     * past that; the dropped value is kept until getJustRemoved() is called.
     */
    public static class MyCacheMap<K, V> extends LinkedHashMap<K, V> {
        private static final int CACHE_SIZE = 16;

        private V mJustRemoved;

        public MyCacheMap() {
            super(4, 0.75f, true);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            if (size() > CACHE_SIZE) {
                mJustRemoved = eldest.getValue();
                return true;
            }
            return false;
        }

        public V getJustRemoved() {
            V result = mJustRemoved;
            mJustRemoved = null;
            return result;
        }
    }

    public NinePatchTexture(Context context, int resId) {
        super(context, resId);
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap = super.onGetBitmap();
        if (bitmap != null && mDivX == null) {
            byte[] chunk = bitmap.getNinePatchChunk();
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                readChunk(chunk);
            }
        }
        return bitmap;
    }

    private void readChunk(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        buffer.get(); // whether it was deserialized
        int[] divX = new int[buffer.get() & 0xFF];
        int[] divY = new int[buffer.get() & 0xFF];
        buffer.get(); // number of colors
        buffer.getInt(); // offset of the x divisions
        buffer.getInt(); // offset of the y divisions
        int left = buffer.getInt();
        int right = buffer.getInt();
        int top = buffer.getInt();
        int bottom = buffer.getInt();
        buffer.position(CHUNK_HEADER_SIZE);
        for (int i = 0; i < divX.length; ++i) {
            divX[i] = buffer.getInt();
        }
        for (int i = 0; i < divY.length; ++i) {
            divY[i] = buffer.getInt();
        }
        mPaddings = new Rect(left, top, right, bottom);
        mDivY = divY;
        mDivX = divX;
    }

    /**
     * The content paddings of the nine-patch, or null for an image without a chunk.
     */
    public Rect getPaddings() {
        getWidth();
        return mPaddings;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        int width = getWidth();
        int height = getHeight();
        if (w <= 0 || h <= 0 || width <= 0 || height <= 0) {
            return;
        }
        int[] divX = mDivX;
        int[] divY = mDivY;
        if (divX == null) {
            super.draw(canvas, x, y, w, h);
            return;
        }
        float[] sourceX = new float[divX.length + 2];
        float[] targetX = new float[divX.length + 2];
        int countX = stretch(divX, width, w, sourceX, targetX);
        float[] sourceY = new float[divY.length + 2];
        float[] targetY = new float[divY.length + 2];
        int countY = stretch(divY, height, h, sourceY, targetY);

        RectF source = mSource;
        RectF target = mTarget;
        for (int j = 0; j < countY; ++j) {
            if (targetY[j + 1] <= targetY[j]) {
                continue;
            }
            for (int i = 0; i < countX; ++i) {
                if (targetX[i + 1] <= targetX[i]) {
                    continue;
                }
                source.set(sourceX[i], sourceY[j], sourceX[i + 1], sourceY[j + 1]);
                target.set(x + targetX[i], y + targetY[j], x + targetX[i + 1], y + targetY[j + 1]);
                canvas.drawTexture(this, source, target);
            }
        }
    }

    /**
     * Splits one axis at the divisions, which mark the stretchable parts as [start, end) pairs,
     * and puts the edges of the parts in the image (source) and in the drawn length (target).
     * Returns the number of parts.
     */
    private static int stretch(int[] divs, int sourceLength, int targetLength,
            float[] source, float[] target) {
        int stretchable = 0;
        for (int i = 0; i + 1 < divs.length; i += 2) {
            stretchable += divs[i + 1] - divs[i];
        }
        int fixed = sourceLength - stretchable;
        float fixedScale = 1f;
        float stretchScale = 0f;
        if (stretchable > 0 && targetLength >= fixed) {
            stretchScale = (float) (targetLength - fixed) / stretchable;
        } else if (fixed > 0) {
            // The fixed parts take the whole length, shrunk or, with nothing to stretch, grown.
            fixedScale = (float) targetLength / fixed;
        }

        int count = 0;
        int start = 0;
        source[0] = 0;
        target[0] = 0;
        for (int i = 0; i <= divs.length; ++i) {
            int end = i < divs.length ? divs[i] : sourceLength;
            if (end <= start) {
                continue;
            }
            // Between divs[2k] and divs[2k + 1] the image stretches; elsewhere it is fixed.
            boolean isStretchable = (i % 2) == 1;
            float scale = isStretchable ? stretchScale : fixedScale;
            source[count + 1] = end;
            target[count + 1] = target[count] + (end - start) * scale;
            ++count;
            start = end;
        }
        return count;
    }
}
