/*
 * Checked exception that carries a file name as its message.
 */
package com.lge.gallery.contentmanager;

public class FileAlreadyExistException extends Exception {

    public FileAlreadyExistException(String filename) {
        super(filename);
    }
}
