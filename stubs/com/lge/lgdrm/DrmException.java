package com.lge.lgdrm;

/**
 * Stand-in for the LG DRM library's DrmException: a DRM operation that cannot be done, such as
 * opening a DRM session on a file that is not DRM content.
 */
public class DrmException extends Exception {
    public DrmException(String message) {
        super(message);
    }
}
