package com.lge.lgdrm;

/**
 * Stand-in for the LG DRM library's class com.lge.lgdrm.Drm. The gallery (DrmHelper) only
 * looks it up by name to learn that the DRM library is present; the library's work is done by
 * DrmManager and the classes beside it.
 */
public final class Drm {
}
