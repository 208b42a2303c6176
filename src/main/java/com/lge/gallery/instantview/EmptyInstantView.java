/*
 * InstantView that does nothing: getData returns a new, empty SimpleThumbnailData and the other
 * methods never call a listener.
 */
package com.lge.gallery.instantview;

import android.net.Uri;

public class EmptyInstantView implements InstantView {

    @Override
    public SimpleThumbnailData getData() {
        return new SimpleThumbnailData();
    }

    @Override
    public void requestThumbnail(Uri uriToLoad, ThumbnailListener listener) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void notifyClearRequested() {
    }
}
