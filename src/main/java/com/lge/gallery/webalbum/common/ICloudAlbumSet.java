/*
 * Declares the calls a cloud album set must offer to initialize, sync and report its empty state,
 * plus CloudNoAlbum, which only keeps the int id passed to its constructor.
 */
package com.lge.gallery.webalbum.common;

import android.content.Context;

public interface ICloudAlbumSet extends ICloudObject {
    void sync(Context context, boolean isMenuCalled);

    void initialize(Context context);

    CloudNoAlbum getCloudNoAlbum(Context context);

    static class CloudNoAlbum {
        int mNoMediaText;
        public CloudNoAlbum(int strId) {
            mNoMediaText = strId;
        }

        public int getmNoMediaText() {
            return mNoMediaText;
        }
    }
}
