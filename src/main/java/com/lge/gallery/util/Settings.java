/*
 * Offers static helpers over the default SharedPreferences: boolean and string getters and
 * setters, the stored video view type, a check that holds back sync off free networks, and the
 * sort clause for media queries built from SortingOrderManager's current choice. The getters and
 * setters take a Context each time and keep no state.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class Settings {
    private static final String TAG = "Settings";

    public static final String SYNC_WIFI_KEY = "sync_wifi";

    public static final String KEY_VIDEO_VIEW_TYPE = "video_view_type";    
    public static final int VIDEO_VIEW_TYPE_GRID = 0;
    public static final int VIDEO_VIEW_TYPE_LIST = 1;
    
    /**
     * Column sort clauses for media queries; the trailing keys break ties among equal primary
     * values.
     */
    private static final String VIDEO_ORDER_BY_DATE = "datetaken desc,index_key";
    private static final String VIDEO_ORDER_BY_TITLE = "group_index,index_key,title";
    private static final String VIDEO_ORDER_BY_SIZE = "_size asc,index_key,title";
    private static final String VIDEO_ORDER_BY_TYPE = "video_filetype asc,index_key,datetaken";
    private static final String IMG_ORDER_ASC_BY_TTIME = "datetaken ASC, _id ASC";
    private static final String IMG_ORDER_DESC_BY_TTIME = "datetaken DESC, _id DESC";
    
    /**
     * Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException if
     * the key holds another type.
     */
    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean(key, defaultValue);
    }

    /**
     * commit writes synchronously; any failure is only logged, so the caller cannot tell whether
     * the value was saved.
     */
    public static void setBooleanValue(Context context, String key, boolean value) {
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            preference.edit().putBoolean(key, value).commit();
        } catch (Throwable e) {
            Log.i(TAG, "Fail to edit key");
        }
    }
    
    /**
     * Returns defaultValue when the key is absent.
     */
    public static String getStringValue(Context context, String key, String defaultValue) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(key, defaultValue);
    }
    
    public static void setStringValue(Context context, String key, String value) {
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            preference.edit().putString(key, value).commit();
        } catch (Throwable e) {
            Log.i(TAG, "Fail to edit key");
        }
    }

    /**
     * The preference counts as on when unset. Sync is held back only when it is on and the device
     * is not on a free network, e.g. unset preference on mobile data gives true; a false
     * preference always gives false.
     */
    public static boolean isSyncPrevented(Context context) {
        boolean prevent = false;
        boolean prevent_sync = Settings.getBooleanValue(context, Settings.SYNC_WIFI_KEY, true);
        if (prevent_sync && !NetworkHelper.isConnectedFreeNetwork(context)) {
            Log.i(TAG, "Prevent sync on non-Wifi network");
            prevent = true;
        } else {
            Log.i(TAG, "Allow sync");
        }
        return prevent;
    }

    public static int getVideoViewType(Context context){
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the list view when nothing is stored.
        return preference.getInt(KEY_VIDEO_VIEW_TYPE, VIDEO_VIEW_TYPE_LIST);
    }
    
    /**
     * For video clusters, orders 0 to 3 pick date, title, size and type, and any other value falls
     * back to date; e.g. 2 gives "_size asc,index_key,title". For other media, 0 sorts by date
     * taken ascending and any other value descending.
     */
    public static String getVideoSortTypeByString(Context context, boolean isVideoCluster) {
        SortingOrderManager sortingOrderManager = SortingOrderManager
                .getInstance(context);

        String videosort_type;
        if (isVideoCluster) {
            switch (sortingOrderManager.getSortingVideoOrder()) {
                case 0:
                    videosort_type = VIDEO_ORDER_BY_DATE;
                    break;
                case 1:
                    videosort_type = VIDEO_ORDER_BY_TITLE;
                    break;
                case 2:
                    videosort_type = VIDEO_ORDER_BY_SIZE;
                    break;
                case 3:
                    videosort_type = VIDEO_ORDER_BY_TYPE;
                    break;
                default:
                    videosort_type = VIDEO_ORDER_BY_DATE;
                    break;
            }
        } else {
            if (sortingOrderManager.getSortingOrder() == 0)
                videosort_type = IMG_ORDER_ASC_BY_TTIME;
            else
                videosort_type = IMG_ORDER_DESC_BY_TTIME;
        }
        return videosort_type;
    }
}
