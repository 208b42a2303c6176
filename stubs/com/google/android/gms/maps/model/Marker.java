package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker on a map, made
 * by GoogleMap.addMarker. Changing its icon tells the map to draw it again.
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;
    private final Runnable mOnChanged;

    /**
     * A marker made from the options; onChanged is run when it changes (the map redraws).
     */
    public Marker(MarkerOptions options, Runnable onChanged) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
        mOnChanged = onChanged;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    /** The icon, for the map that draws the marker; null for the default marker. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mOnChanged.run();
    }
}
