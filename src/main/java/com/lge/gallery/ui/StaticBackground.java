package com.lge.gallery.ui;

import android.content.Context;

import com.lge.gallery.R;

/**
 * Fills its bounds with one color, the app's background color until setColor changes it.
 */
public class StaticBackground extends GLView {
    private int mColor;

    public StaticBackground(Context context) {
        mColor = context.getColor(R.color.color_background);
    }

    public void setColor(int color) {
        if (mColor != color) {
            mColor = color;
            invalidate();
        }
    }

    @Override
    protected void render(GLCanvas canvas) {
        canvas.fillRect(0, 0, getWidth(), getHeight(), mColor);
        super.render(canvas);
    }
}
