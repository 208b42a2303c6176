package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps): gets the map of a
 * MapFragment once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
