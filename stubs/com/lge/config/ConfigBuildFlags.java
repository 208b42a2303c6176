package com.lge.config;

/**
 * Stand-in for LG's ConfigBuildFlags (com.lge.config): the feature flags of the device build.
 * This build has neither the LG camera's burst shot nor QSlide (floating) windows.
 */
public class ConfigBuildFlags {
    public static final boolean CAPP_CAMERA_BURSTSHOT = false;

    /** Read by name (PropertyHelper.Key.QWINDOW_SUPPORTED). */
    public static final boolean CAPP_QWINDOW = false;
}
