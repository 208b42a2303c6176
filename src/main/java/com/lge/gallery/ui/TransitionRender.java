/*
 * Fallback drawing for album and album-set slots, called by TransitionManager.applyTransition when
 * the transition does not draw the slot itself.
 */
package com.lge.gallery.ui;

import com.lge.gallery.ui.AlbumSetSlidingWindow.AlbumSetEntry;
import com.lge.gallery.ui.AlbumSlidingWindow.AlbumEntry;

public interface TransitionRender {
    int renderTransitionContent(GLCanvas canvas, AlbumEntry entry, int width, int height);
    int renderTransitionContent(GLCanvas canvas, AlbumSetEntry entry,
            int width, int height, int subIndex);
}
