/*
 * A single callback method that receives the GLView reported as selected.
 */
package com.lge.gallery.ui;

public interface OnSelectedListener {
    public void onSelected(GLView view);
}
