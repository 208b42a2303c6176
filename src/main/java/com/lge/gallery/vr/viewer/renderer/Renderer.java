/*
 * Interface a viewer uses to drive a renderer's lifecycle and give it either a bitmap or a VR
 * image.
 */
package com.lge.gallery.vr.viewer.renderer;

import android.graphics.Bitmap;

import com.lge.gallery.vr.viewer.data.VrImage;

public interface Renderer {
    public void resume();

    public void pause();

    public void destroy();

    public void setBitmap(Bitmap bitmap);

    public void setVrImage(VrImage vrImage);
}
