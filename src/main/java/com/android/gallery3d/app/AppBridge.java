package com.android.gallery3d.app;

import android.graphics.Rect;
import android.os.Parcelable;

import com.lge.gallery.ui.ScreenNail;

/**
 * The link between a camera app and the photo page it opens to show what it took: the camera
 * hands over its preview as a screen nail shown as the first picture, and the page tells the
 * camera what the user does with it. The camera app provides the implementation (parcelled into
 * the page's data under PhotoPage.KEY_APP_BRIDGE).
 */
public abstract class AppBridge implements Parcelable {

    /** What the camera app may ask of the page. */
    public interface Server {
        public void setCameraRelativeFrame(Rect frame);

        /** Slides to the picture at offset; false when that is not possible. */
        public boolean switchWithCaptureAnimation(int offset);

        public void setSwipingEnabled(boolean enabled);

        public void notifyScreenNailChanged();
    }

    /** Whether the camera preview shows a panorama being taken. */
    public abstract boolean isPanorama();

    public abstract ScreenNail attachScreenNail();

    public abstract void detachScreenNail();

    public abstract void setServer(Server server);

    /** A tap on the preview; true when the camera used it. */
    public abstract boolean onSingleTapUp(int x, int y);

    public abstract void onFullScreenChanged(boolean full);
}
