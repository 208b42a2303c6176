/*
 * Callbacks that report when background caching starts, progresses and finishes.
 */
package com.lge.gallery.data.cache;

public interface CachingListener {

    public void onProgressUpdated();

    public void onLoadingFinished(boolean loadingFailed);

    public void onLoadingStarted();

}
