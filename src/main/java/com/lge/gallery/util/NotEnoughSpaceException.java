package com.lge.gallery.util;

/**
 * Class defining not Enough Space Exception. 
 */
public class NotEnoughSpaceException extends Exception {

    /**
     * The name becomes the exception message.
     */
    public NotEnoughSpaceException(String name) {
        super(name);
    }

}
