/*
 * Callbacks reporting when loading starts and when it finishes.
 */
package com.lge.gallery.app;

public interface LoadingListener {
     void onLoadingStarted();
     void onLoadingFinished();
}
