/*
 * Contract for loading a thumbnail for a Uri, reporting to a ThumbnailListener, stopping, and
 * clear requests.
 */
package com.lge.gallery.instantview;

import android.net.Uri;

public interface InstantView {

    public abstract SimpleThumbnailData getData();

    public abstract void requestThumbnail(Uri uriToLoad,
                                          ThumbnailListener listener);

    public abstract void stop();

    public abstract void notifyClearRequested();
}
