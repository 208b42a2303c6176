/*
 * Callback with a single method that is passed a Future<T>.
 */
package com.lge.gallery.util;

public interface FutureListener<T> {
    public void onFutureDone(Future<T> future);
}
