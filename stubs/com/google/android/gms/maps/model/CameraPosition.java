package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model): where the map's
 * camera looks (its target, at the map's centre) and its zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
