package com.lge.gallery.ui;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

/**
 * A text whose content, size and width can change: the texture is made anew on each change and
 * the old one recycled. It has no size until it has a text and a positive width.
 */
public class DynamicStringTexture implements Texture {
    private final int mColor;
    private final boolean mIsBold;
    private final boolean mNoShadow;
    private final int mMaxLines;
    private final boolean mMiddleTruncate;

    private String mText;
    private int mFontSize;
    private int mMaxWidth;
    private MultiLineTexture mTexture;
    private DrawListener mDrawListener;

    private DynamicStringTexture(int color, boolean isBold, boolean noShadow, int maxLines,
            boolean middleTruncate) {
        mColor = color;
        mIsBold = isBold;
        mNoShadow = noShadow;
        mMaxLines = maxLines;
        mMiddleTruncate = middleTruncate;
    }

    /**
     * maxLines of 0 or less means no limit; the last line that fits ends with an ellipsis, in its
     * middle when middleTruncate is set.
     */
    public static DynamicStringTexture create(int color, boolean isBold, boolean noShadow,
            int maxLines, boolean middleTruncate) {
        return new DynamicStringTexture(color, isBold, noShadow, maxLines, middleTruncate);
    }

    public synchronized void update(String text, int fontSize, int maxWidth) {
        if (text.equals(mText) && fontSize == mFontSize && maxWidth == mMaxWidth) {
            return;
        }
        mText = text;
        mFontSize = fontSize;
        mMaxWidth = maxWidth;
        rebuild();
    }

    /**
     * Fits the current text to a new width.
     */
    public synchronized void update(int maxWidth) {
        if (maxWidth == mMaxWidth) {
            return;
        }
        mMaxWidth = maxWidth;
        rebuild();
    }

    private void rebuild() {
        MultiLineTexture old = mTexture;
        mTexture = null;
        if (mText != null && mMaxWidth > 0) {
            TextPaint paint = StringTexture.getDefaultPaint(mFontSize, mColor);
            if (mIsBold) {
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (mNoShadow) {
                paint.clearShadowLayer();
            }
            mTexture = MultiLineTexture.newInstance(mText, mMaxWidth, mMaxLines,
                    Layout.Alignment.ALIGN_NORMAL, paint, mMiddleTruncate);
        }
        if (old != null) {
            old.recycle();
        }
    }

    @Override
    public synchronized int getWidth() {
        return mTexture == null ? 0 : mTexture.getWidth();
    }

    @Override
    public synchronized int getHeight() {
        return mTexture == null ? 0 : mTexture.getHeight();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public synchronized void draw(GLCanvas canvas, int x, int y, int w, int h) {
        if (mTexture != null) {
            mTexture.draw(canvas, x, y, w, h);
            notifyDrawn();
        }
    }

    @Override
    public synchronized void drawCropped(GLCanvas canvas, int x, int y, int w, int h,
            float croppedRatioX, float croppedRatioY, float scaleUpRatio) {
        if (mTexture != null) {
            mTexture.drawCropped(canvas, x, y, w, h, croppedRatioX, croppedRatioY,
                    scaleUpRatio);
            notifyDrawn();
        }
    }

    private void notifyDrawn() {
        DrawListener listener = mDrawListener;
        if (listener != null) {
            mDrawListener = null;
            listener.onDrawTexture();
        }
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public synchronized void setDrawListener(DrawListener listener) {
        mDrawListener = listener;
    }

    /**
     * Frees the GL texture of the current text; it is uploaded again if drawn.
     */
    public synchronized void recycle() {
        if (mTexture != null) {
            mTexture.recycle();
        }
    }
}
