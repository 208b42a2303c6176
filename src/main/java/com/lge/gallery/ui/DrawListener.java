package com.lge.gallery.ui;

/**
 * Told once, when a texture it was set on has been drawn.
 */
public interface DrawListener {
    public void onDrawTexture();
}
