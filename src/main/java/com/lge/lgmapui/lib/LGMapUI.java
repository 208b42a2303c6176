package com.lge.lgmapui.lib;

import android.content.Intent;

/**
 * Public interface class of this library module.
 */
public class LGMapUI {
    public static final int ID_GOOGLE_MAP = 1;
    public static final int ID_AMAP = 2;

    public static final String EXTRA_ACTIONBAR_COLOR = "extra_actionbar_color";
    public static final String EXTRA_STATUSBAR_COLOR = "extra_statusbar_color";
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static final String EXTRA_LOAD_MAP_BY_FORCE = "extra_load_map_by_force";
    /**
     * Unlike the other extras, this key has no "extra_" prefix.
     */
    public static final String EXTRA_SET_OPERATOR_BY_FORCE = "set_operator_by_force";

    public static final String ACTION_VIEW_LOCATION =
            "com.lge.lgmapui.intent.action.VIEW_LOCATION";
    public static final String EXTRA_LOC_LATITUDE = "extra_loc_latitude";
    public static final String EXTRA_LOC_LONGITUDE = "extra_loc_longitude";

    public static final String ACTION_ATTACH_LOCATION =
            "com.lge.lgmapui.intent.action.ATTACH_LOCATION";
    public static final String EXTRA_DEFAULT_SEARCH_KEYWORD = "extra_default_search_keyword";
    public static final String EXTRA_NEED_SNAPSHOT = "extra_need_snapshot";
    public static final String EXTRA_SHOW_MARKER_ON_SNAPSHOT = "extra_show_marker_on_snapshot";
    /**
     * Keys prefixed "extra_" are the names the receiving map UI reads; renaming any of them
     * changes the contract with that side.
     */
    public static final String EXTRA_SHOW_INFO_WINDOW_ON_SNAPSHOT = "extra_show_info_window_on_snapshot";

    public static final String EXTRA_RIGHT_BUTTON_STRING_RES_ID = "extra_right_button_string_res_id";
    public static final String EXTRA_PROGRESS_STRING_RES_ID = "extra_progress_string_res_id";
    /**
     * Read back from the result intent of an attach request, alongside the latitude and longitude
     * extras.
     */
    public static final String EXTRA_ADDRESS = "extra_address";


    /**
     * IntentBuilder creates intents for viewing or picking a location (coordinate/address).
     *
     * <pre>
     * e.g.
     *     protected static final int REQUEST_FOR_ATTACH_LOCATION = 1000;
     *
     *     startActivityForResult(attachLocationIntent, REQUEST_FOR_ATTACH_LOCATION);
     *
     *     &#64;Override
     *     public void onActivityResult(int requestCode, int resultCode, Intent data) {
     *         if (REQUEST_FOR_ATTACH_LOCATION == requestCode) {
     *             if (resultCode == Activity.RESULT_OK) {
     *                 String address = data.getStringExtra(LGMapUI.EXTRA_ADDRESS);
     *                 double locLat = data.getDoubleExtra(LGMapUI.EXTRA_LOC_LATITUDE, Double.MIN_VALUE);
     *                 double locLong = data.getDoubleExtra(LGMapUI.EXTRA_LOC_LONGITUDE, Double.MIN_VALUE);
     *             }
     *         }
     *     }
     * </pre>
     */
    public static class IntentBuilder {
        /**
         * A color of 0 is what goes out when no color was set.
         */
        private int mActionbarColor = 0;
        private int mStatusbarColor = 0;
        /**
         * Until setLatLng is called, both coordinates hold Integer.MIN_VALUE widened to a double
         * (-2147483648.0), far outside any valid latitude or longitude, and that value is sent as
         * is.
         */
        private double mDefaultLocLatitude = Integer.MIN_VALUE;
        private double mDefaultLocLongitude = Integer.MIN_VALUE;
        private String mDefaultSearchKeyword = null;
        private boolean mNeedSnapshot = true;
        private boolean mShowMarkerOnSnapshot = true;
        private boolean mShowInfoWindowOnSnapshot = true;
        /**
         * A resource id of 0 is what goes out when no custom string was set.
         */
        private int mRightButtonStringResId = 0;
        private int mProgressStringResId = 0;

        /**
         * Set action bar color.
         */
        public IntentBuilder setActionbarColor(int color) {
            mActionbarColor = color;
            return this;
        }

        /**
         * Set status bar color.
         */
        public IntentBuilder setStatusbarColor(int color) {
            mStatusbarColor = color;
            return this;
        }

        /**
         * Set default latitude and longitude value to UI.
         */
        public IntentBuilder setLatLng(double latitude, double longitude) {
            mDefaultLocLatitude = latitude;
            mDefaultLocLongitude = longitude;
            return this;
        }

        /**
         * Set search keyword for popup search input window on map UI.
         */
        public IntentBuilder setDefaultSearchKeyword(String keyword) {
            mDefaultSearchKeyword = keyword;
            return this;
        }

        /**
         * Set enabled/disabled for snapshot image on UI.
         * (enabled by default)
         */
        public IntentBuilder setNeedSnapshot(boolean needSnapshot) {
            mNeedSnapshot = needSnapshot;
            return this;
        }

        /**
         * Set text resource id for right name of button, progress text.
         */
        public IntentBuilder setCustomStringResId(int rightBtnStringResId, int progressStringResId) {
            mRightButtonStringResId = rightBtnStringResId;
            mProgressStringResId = progressStringResId;
            return this;
        }

        /**
         * Set enabled/disabled to show marker on snapshot image.
         * (enabled by default)
         */
        public IntentBuilder setShowMarkerOnSnapshotEnabled(boolean showMarkerOnSnapshot) {
            mShowMarkerOnSnapshot = showMarkerOnSnapshot;
            return this;
        }

        /**
         * Set enabled/disabled to show info window beneath marker on snapshot image.
         * (enabled by default)
         */
        public IntentBuilder setShowInfoWindowOnSnapshotEnabled(boolean showInfoWindowOnSnapshot) {
            mShowInfoWindowOnSnapshot = showInfoWindowOnSnapshot;
            return this;
        }

        /**
         * Create a Intent instance to view the location(coordinate).
         */
        public Intent createIntentToViewLocation() {
            // Carries only colors and coordinates; keyword, snapshot and string resource settings
            // on this builder are ignored for viewing.
            Intent i = new Intent(ACTION_VIEW_LOCATION);
            // Lets the intent reach receiving apps that are installed but in the stopped state;
            // without the flag such packages are skipped.
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            i.putExtra(LGMapUI.EXTRA_ACTIONBAR_COLOR, mActionbarColor);
            i.putExtra(LGMapUI.EXTRA_STATUSBAR_COLOR, mStatusbarColor);
            i.putExtra(LGMapUI.EXTRA_LOC_LATITUDE, mDefaultLocLatitude);
            i.putExtra(LGMapUI.EXTRA_LOC_LONGITUDE, mDefaultLocLongitude);
            return i;
        }

        /**
         * Create a Intent instance to pick a location to attach.
         */
        public Intent createIntentToAttachLocaton() {
            // Every builder field is copied into the intent, so unset values still arrive as their
            // defaults: 0 for colors and resource ids, true for the snapshot flags, null for the
            // keyword.
            Intent i = new Intent(ACTION_ATTACH_LOCATION);
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            i.putExtra(LGMapUI.EXTRA_ACTIONBAR_COLOR, mActionbarColor);
            i.putExtra(LGMapUI.EXTRA_STATUSBAR_COLOR, mStatusbarColor);
            i.putExtra(LGMapUI.EXTRA_LOC_LATITUDE, mDefaultLocLatitude);
            i.putExtra(LGMapUI.EXTRA_LOC_LONGITUDE, mDefaultLocLongitude);
            i.putExtra(LGMapUI.EXTRA_DEFAULT_SEARCH_KEYWORD, mDefaultSearchKeyword);
            i.putExtra(LGMapUI.EXTRA_NEED_SNAPSHOT, mNeedSnapshot);
            i.putExtra(LGMapUI.EXTRA_SHOW_MARKER_ON_SNAPSHOT, mShowMarkerOnSnapshot);
            i.putExtra(LGMapUI.EXTRA_SHOW_INFO_WINDOW_ON_SNAPSHOT, mShowInfoWindowOnSnapshot);
            i.putExtra(LGMapUI.EXTRA_RIGHT_BUTTON_STRING_RES_ID, mRightButtonStringResId);
            i.putExtra(LGMapUI.EXTRA_PROGRESS_STRING_RES_ID, mProgressStringResId);
            return i;
        }
    }
}
