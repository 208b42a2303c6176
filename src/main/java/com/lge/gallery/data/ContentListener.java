/*
 * Declares a single no-argument callback, onContentDirty, for implementers.
 */
package com.lge.gallery.data;

public interface ContentListener {
    public void onContentDirty();
}
