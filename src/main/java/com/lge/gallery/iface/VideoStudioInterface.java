/*
 * Names the video studio package, its activity class and an extra key.
 */
package com.lge.gallery.iface;

public interface VideoStudioInterface {
    String VIDEOSTUDIO_PACKAGE_NAME = "com.lge.videostudio";
    String VIDEOSTUDIO_CLASS_NAME = "com.lge.videostudio.VEMainActivity";
    String EXTRA_EDIT_ALL = "edit_all";
}
