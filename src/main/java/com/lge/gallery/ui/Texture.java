package com.lge.gallery.ui;

/**
 * Something that can be drawn on a GLCanvas at a given place and size.
 */
public interface Texture {
    public int getWidth();

    public int getHeight();

    public void draw(GLCanvas canvas, int x, int y);

    public void draw(GLCanvas canvas, int x, int y, int w, int h);

    /**
     * Fills (x, y, w, h) with the part of the texture that has the aspect of w by h, placed by
     * croppedRatioX and croppedRatioY (0 the start, 0.5 the centre, 1 the end) and zoomed in by
     * scaleUpRatio.
     */
    public void drawCropped(GLCanvas canvas, int x, int y, int w, int h,
            float croppedRatioX, float croppedRatioY, float scaleUpRatio);

    public boolean isOpaque();

    public void setDrawListener(DrawListener listener);
}
