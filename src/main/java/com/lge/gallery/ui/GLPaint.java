package com.lge.gallery.ui;

/**
 * How GLCanvas.drawRect strokes a rectangle: the color of its outline.
 */
public class GLPaint {
    private int mColor = 0;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
