/*
 * An Animation that reports canvas save flags and draws its current state onto a GLCanvas.
 */
package com.lge.gallery.anim;

import com.lge.gallery.ui.GLCanvas;

public abstract class CanvasAnimation extends Animation {
    public abstract int getCanvasSaveFlags();

    public abstract void apply(GLCanvas canvas);
}
