/*
 * Callback told that the operation with the given id has finished.
 */
package com.lge.gallery.contentmanager;

public interface JobDoneListener {
    void onCompleted(int id);
}
