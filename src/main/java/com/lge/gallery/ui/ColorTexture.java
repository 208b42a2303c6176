package com.lge.gallery.ui;

/**
 * A plain color, drawn as a filled rectangle. Its own size is 1 by 1.
 */
public class ColorTexture implements Texture {

    private final int mColor;
    private DrawListener mDrawListener;

    public ColorTexture(int color) {
        mColor = color;
    }

    @Override
    public int getWidth() {
        return 1;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h, mColor);
        DrawListener listener = mDrawListener;
        if (listener != null) {
            mDrawListener = null;
            listener.onDrawTexture();
        }
    }

    /**
     * Every part of a color is the same color: the crop fills the whole target.
     */
    @Override
    public void drawCropped(GLCanvas canvas, int x, int y, int w, int h,
            float croppedRatioX, float croppedRatioY, float scaleUpRatio) {
        draw(canvas, x, y, w, h);
    }

    @Override
    public boolean isOpaque() {
        return (mColor >>> 24) == 0xFF;
    }

    @Override
    public void setDrawListener(DrawListener listener) {
        mDrawListener = listener;
    }
}
