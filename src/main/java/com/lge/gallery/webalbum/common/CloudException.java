/*
 * Checked exception that carries only a message for cloud operation failures.
 */
package com.lge.gallery.webalbum.common;

public class CloudException extends Exception {

    public CloudException (String msg) {
        super(msg);
    }

}
