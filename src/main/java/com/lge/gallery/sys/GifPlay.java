/*
 * Defines the decoder-independent interface for playing an animated GIF, which GifMovie returns.
 * The Paint-less draw delegates with a null Paint.
 */
package com.lge.gallery.sys;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class GifPlay {

    public abstract int width();

    public abstract int height();

    public abstract int duration();

    public abstract boolean setTime(int relativeMilliseconds);

    public void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    public abstract void draw(Canvas canvas, float x, float y, Paint paint);
}
