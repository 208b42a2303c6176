/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.lge.gallery.contentmanager;

public class ScrollPositionNotFoundException extends Exception {

    public ScrollPositionNotFoundException(String string) {
        super(string);
    }

}
