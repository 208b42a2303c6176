package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model): the zoom level of
 * the map's camera.
 */
public final class CameraPosition {
    public final float zoom;

    public CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}
