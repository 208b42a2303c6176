/*
 * Holds the object given to the constructor in a public, reassignable field.
 */
package com.lge.gallery.contentmanager;

public class DataStateAdapter {

    public Object lock = null;

    public DataStateAdapter(Object dataState) {
        // Stores the reference as given, null included, without copying it.
        this.lock = dataState;
    }

}
