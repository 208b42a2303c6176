package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the controls a map shows;
 * the zoom controls (a "+" and a "-" button) are shown until turned off.
 */
public final class UiSettings {
    private final Runnable mOnChanged;
    private boolean mZoomControlsEnabled = true;

    UiSettings(Runnable onChanged) {
        mOnChanged = onChanged;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        mOnChanged.run();
    }

    boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
