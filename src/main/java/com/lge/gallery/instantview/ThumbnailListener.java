/*
 * Callback for a loaded thumbnail and for clear requests.
 */
package com.lge.gallery.instantview;

public interface ThumbnailListener {

    public abstract void onThumbnailReady(SimpleThumbnailData threadData);

    public abstract void onClearRequested();
}
