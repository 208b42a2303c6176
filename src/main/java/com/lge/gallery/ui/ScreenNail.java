package com.lge.gallery.ui;

import android.graphics.RectF;

/**
 * A picture the photo view draws in place of the full image: a bitmap of screen size, a set of
 * tiles at one level, or a camera preview.
 */
public interface ScreenNail {
    public int getWidth();

    public int getHeight();

    public void draw(GLCanvas canvas, int x, int y, int width, int height);

    public void draw(GLCanvas canvas, RectF source, RectF dest);

    /** Called instead of draw when the nail is off screen in this frame. */
    public void noDraw();

    /** Frees the textures; the nail is not drawn again. */
    public void recycle();

    public boolean isLoaded();

    /** True while the nail still changes from frame to frame (e.g. fading in). */
    public boolean isAnimating();

    public boolean isAnimationNotStarted();

    /** The size of the full image this nail stands for. */
    public void setImageSize(int width, int height);

    public void setDataVersion(long version);

    /** The sample level the nail was decoded at: its size is the image size shifted by it. */
    public int getLevel();

    public int getImageWidth();

    public int getImageHeight();
}
