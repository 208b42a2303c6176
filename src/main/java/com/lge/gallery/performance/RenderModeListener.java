/*
 * Callback told whether rendering has been paused or resumed.
 */
package com.lge.gallery.performance;

public interface RenderModeListener {
    public abstract void onRenderModeChanged(boolean paused);
}
