package com.lge.gallery.data;

/**
 * Supplies the index range currently treated as active.
 */
public interface RangeProvider {

    /**
     * Gets the current active start index.
     */
    public int getActiveStart();

    /**
     * Gets the current active end index.
     */
    public int getActiveEnd();
}
