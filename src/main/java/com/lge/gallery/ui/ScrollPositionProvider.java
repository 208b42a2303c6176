package com.lge.gallery.ui;

/**
 * Owner of the scroll of a slot layout: while one is set, the layout takes its scroll limit from
 * it instead of computing its own.
 */
public interface ScrollPositionProvider {
    int getScrollLimit();
}
