/*
 * Declares two getters: a list of sensor controllers and a spherical position provider.
 */
package com.lge.gallery.vr.viewer.controller;

import java.util.List;

public interface SphericalRenderInfo {
    List<SensorController> getSensorControllers();
    SphericalPositionProvider getPositionProvider();
}
