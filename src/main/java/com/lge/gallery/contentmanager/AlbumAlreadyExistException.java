/*
 * Checked exception that carries only a caller-supplied message about an existing album.
 */
package com.lge.gallery.contentmanager;

public class AlbumAlreadyExistException extends Exception {
    public AlbumAlreadyExistException(final String message) {
        super(message);
    }
}
