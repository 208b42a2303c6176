package com.lge.gallery.sys;

/**
 * Bridge to the device's DivX video-on-demand DRM, which keeps the activation (registration) of
 * the device. This build carries no DivX DRM library: the device reads as never registered and
 * has no registration or deregistration code. The activation check stays with VODActivation.
 */
public class DivxHelper {
    // Activation states as VODActivation maps them: 0 registered, 1 not authorized, 2 not
    // registered, 3 rental expired, 4 corrupted library, 5 never registered.
    private static final int STATUS_NEVER_REGISTERED = 5;

    public static int getActivationStatus() {
        return STATUS_NEVER_REGISTERED;
    }

    /** The code to register the device with, or null when there is none. */
    public static String getRegCode() {
        return null;
    }

    /** The code of a deregistration to report, or null when there is none. */
    public static String getDeRegCode() {
        return null;
    }
}
