package com.lge.gallery.ui;

/**
 * The listener for the model.
 */
public interface ModelListener {
	/**
     * Notify the model that a slot has changed.
     */
    void onSizeChanged (int width);
	
	/**
     * Notify the model that the visible content has changed.
     */
    void onWindowContentChanged(int slot);
    
    /**
     * Query whether size invalidation needs be notified immediately.
     */
    boolean ensureSizeChangedNotified(int idx);
}
