/*
 * Holds the process-wide debug mode chosen by an intent Uri, together with an optional value
 * string. getDebugInfo parses the Uri and stores the result through synchronized setters, and
 * getCurrentInfo and getCurrentMode read it back; until then the mode is NONE with an empty value.
 */
package com.lge.gallery.performance;

import android.net.Uri;
import android.util.Log;

import java.util.List;

public class Debug {
    private static final DebugInfo NORMAL_MODE = new DebugInfo(DebugMode.NONE, "");
    private static final String DEBUG_PREFIX = "Gallery_DEBUG:";
    public static final boolean USE_PERFORMANCE_ANALYZER = false;

    private static DebugInfo sCurrentInfo = NORMAL_MODE;

    static public class DebugInfo {
        public final DebugMode mode;
        public final String value;

        public DebugInfo(DebugMode debugMode, String dataValue) {
            mode = debugMode;
            value = dataValue;
        }
    }

    /**
     * Each mode carries the lower-case name used in Uri path segments and as the
     * PerformanceAnalyzer snapshot name.
     */
    public enum DebugMode {
        NONE("none"),
        DELETE_DATA("cleardatamode"),
        LAUNCHING("lauchingmode"),
        LOAD_THUMBNAIL("loadthumbnailmode"),
        LOAD_DETAIL("loaddetailmode"),
        DELETE("deletemode"),
        FPS_DRAG_FLICK("fpsdragflickmode");

        String name;

        DebugMode(String str) {
            name = str;
        }

        public String getMode() {
            return name;
        }

        /**
         * Case-insensitive lookup by name, falling back to NONE for unknown names.
         */
        public static DebugMode getDebugModeByName(String name) {
            for (DebugMode mode : DebugMode.values()) {
                if (mode.name.equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            return NONE;
        }
    }

    /**
     * The scheme passes when it is a prefix of DEBUG_PREFIX. The first path segment chooses the
     * mode and the optional second is the value; e.g. segments ["deletemode", "5"] store
     * DebugInfo(DELETE, "5"). A Uri without segments or with another scheme returns the normal
     * info and leaves the stored info unchanged.
     */
    public static final DebugInfo getDebugInfo(Uri uri) {
        DebugInfo info = NORMAL_MODE;

        if (uri != null) {
            Log.d("Debug", "Intent uri is " + uri);
            if (DEBUG_PREFIX.startsWith(uri.getScheme())) {
                List<String> segments = uri.getPathSegments();
                if (segments.size() != 0) {
                    DebugMode mode = getDebugMode(segments.get(0));
                    String value = "";
                    if (segments.size() > 1) {
                        value = segments.get(1);
                    }
                    info = new DebugInfo(mode, value);
                    setDebugInfo(info);
                }
            }
        }
        return info;
    }

    /**
     * Unlike getDebugModeByName, this match is case-sensitive.
     */
    private static final DebugMode getDebugMode(String str) {
        DebugMode[] modes = DebugMode.values();
        for (DebugMode mode : modes) {
            if (mode.name.equals(str)) {
                return mode;
            }
        }
        return DebugMode.NONE;
    }

    public static final synchronized DebugInfo getCurrentInfo() {
        return sCurrentInfo;
    }

    public static final synchronized void setDebugInfo(DebugInfo info) {
        sCurrentInfo = info;
    }

    public static final synchronized DebugMode getCurrentMode() {
        return sCurrentInfo.mode;
    }
}
