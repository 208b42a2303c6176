package com.lge.gallery.ui;

/**
 * Told, from a worker thread, when a cover bitmap has been loaded.
 */
public interface BitmapListener {
    void onLoadComplete(LoadedData data);
}
