/*
 * Reads and stores the chosen timeline grouping (year, month or day) and turns it into a media
 * path, a page state class and grid column and row counts. The grouping is kept in private shared
 * preferences under KEY_TIME_FORMAT only while the year-and-month feature flag is on; otherwise
 * DAY is used and nothing is saved. initialize must run before getTimestampColumnCount,
 * getTimestampLimitedRowCount or getDisplayWidth, because those return the static values it fills
 * and give 0 until then.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.android.gallery3d.app.ActivityState;
import com.lge.gallery.LGConfig;
import com.lge.gallery.R;
import com.lge.gallery.appbase.ActivityStateConstants;

public class TimestampConstants {
    public static final String KEY_TIME_FORMAT = "time-format";
    public static final String KEY_TIME_HINT_INDEX = "time-hint-index";
    public static final String KEY_TIME_HINT_OFFSET = "time-hint-offset";
    public static final String KEY_TIME_HINT_FOCUS_TO_CENTER_Y = "time-hint-focus-to-center-y";

    /**
     * Indexed by DateFormat.index, so the entry order must match the enum: 0 year, 1 month, 2 day.
     */
    private static final String[] TIME_FORMAT_PATH = {
            "/local/time/year/all",
            "/local/time/month/all",
            "/local/allfiles",
            };

    /**
     * index is both the value saved in preferences and the position in TIME_FORMAT_PATH, so it
     * must stay unique and within 0 to 2.
     */
    public enum DateFormat {
        YEAR("%Y", 0, true),
        MONTH("%Y-%m", 1, true),
        DAY("%Y-%m-%d", 2, false);

        public final String format;
        public final int index;
        public final boolean isBulkThumbMode;
        DateFormat(String format, int index, boolean isBulkThumbMode) {
            this.format = format;
            this.index = index;
            this.isBulkThumbMode = isBulkThumbMode;
        }

        /**
         * Linear search over the constants; an index with no match, such as a stored 5, falls back
         * to YEAR instead of failing.
         */
        public static DateFormat getDateFormat(int formatIndex) {
            for (DateFormat format : DateFormat.values()) {
                if (format.index == formatIndex) {
                    return format;
                }
            }
            return DateFormat.YEAR;
        }
    }


    public static final String FORMAT_DAY = "%Y-%m-%d";
    public static final String FORMAT_MONTH = "%Y-%m";
    public static final String FORMAT_YEAR = "%Y";
    public static final String FORMAT_SEPARATOR = "-";

    public static final String TIME_UTIL_NAME = "strftime";
    /**
     * Prefix, a format such as FORMAT_MONTH and the suffix join into the SQLite expression
     * strftime('%Y-%m', datetaken / 1000, 'unixepoch', 'localtime'), which turns the millisecond
     * datetaken column into seconds and yields a local year-month string for each row.
     */
    public static final String TIME_COND_PREFIX = "strftime('";
    public static final String TIME_COND_SUFIX = "', datetaken / 1000, 'unixepoch', 'localtime')";

    private static final String TAG = "TimestampConstants";

    /**
     * Short and long display sides, so the stored widths do not depend on the orientation when
     * initialize ran.
     */
    private static int sPortraitWidth = 0;
    private static int sLandscapeWidth = 0;

    private static int sTimestampYearPortCol = 0;
    private static int sTimestampYearLandCol = 0;
    private static int sTimestampMonthPortCol = 0;
    private static int sTimestampMonthLandCol = 0;
    private static int sTimestampDayPortCol = 0;
    private static int sTimestampDayLandCol = 0;
    private static int sTimestampYearPortRow = 0;
    private static int sTimestampYearLandRow = 0;
    private static int sTimestampMonthPortRow = 0;
    private static int sTimestampMonthLandRow = 0;

    public static DateFormat getTimestampFormat(Activity activity) {
        DateFormat format = DateFormat.DAY;
        if (LGConfig.Feature.FEATURE_TIMESTAMP_YEAR_AND_MONTH) {
            // The DAY default applies only when nothing was stored; a stored index that matches no
            // constant becomes YEAR through getDateFormat.
            SharedPreferences pref = activity.getSharedPreferences("com.android.gallery3d_preferences", Context.MODE_PRIVATE);
            int formatIndex = pref.getInt(TimestampConstants.KEY_TIME_FORMAT, TimestampConstants.DateFormat.DAY.index);
            format = TimestampConstants.DateFormat.getDateFormat(formatIndex);
        }
        return format;
    }

    public static void saveTimestampFormat(Activity activity, DateFormat format) {
        if (LGConfig.Feature.FEATURE_TIMESTAMP_YEAR_AND_MONTH) {
            try {
                SharedPreferences pref = activity.getSharedPreferences("com.android.gallery3d_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(TimestampConstants.KEY_TIME_FORMAT, format.index);
                // commit writes synchronously; any failure, including a null format reaching
                // format.index, is caught and only logged, so the caller carries on.
                editor.commit();
            } catch (Throwable t) {
                Log.w(TAG, "Fail to save timestamp format : " + t.toString());
            }
        }
    }

    public static String getTimestampPath(DateFormat current) {
        return TIME_FORMAT_PATH[current.index];
    }

    /**
     * Year and month column counts are computed from the display width and the thumbnail
     * dimension, while day columns and all row counts come straight from integer resources.
     */
    public static void initialize(Context context) {
        Resources res = context.getResources();
        int yearThumbnailSize = res.getDimensionPixelSize(R.dimen.timestamp_year_thumbnail_size);
        int monthThumbnailSize = res.getDimensionPixelSize(R.dimen.timestamp_month_thumbnail_size);
        int w = GalleryUtils.getDisplayWidth();
        int h = GalleryUtils.getDisplayHeight();
        sPortraitWidth = Math.min(w, h);
        sLandscapeWidth = Math.max(w, h);

        // Rounded up, so no cell is wider than the thumbnail size: 1080 / 400 gives 3.
        sTimestampYearPortCol = (int) Math.ceil((double) sPortraitWidth / yearThumbnailSize);
        sTimestampYearLandCol = (int) Math.ceil((double) sLandscapeWidth / yearThumbnailSize);
        sTimestampMonthPortCol = (int) Math.ceil((double) sPortraitWidth / monthThumbnailSize);
        sTimestampMonthLandCol = (int) Math.ceil((double) sLandscapeWidth / monthThumbnailSize);
        sTimestampDayPortCol = res.getInteger(R.integer.timestamp_day_port_col);
        sTimestampDayLandCol = res.getInteger(R.integer.timestamp_day_land_col);

        sTimestampYearPortRow = res.getInteger(R.integer.timestamp_year_port_row);
        sTimestampYearLandRow = res.getInteger(R.integer.timestamp_year_land_row);
        sTimestampMonthPortRow = res.getInteger(R.integer.timestamp_month_port_row);
        sTimestampMonthLandRow = res.getInteger(R.integer.timestamp_month_land_row);
    }

    public static int getTimestampColumnCount(DateFormat dateFormat, boolean isPortait) {
        // YEAR and MONTH read the computed column counts; any other value, DAY included, reads the
        // day resource values.
        return (dateFormat == DateFormat.YEAR) ? (isPortait ? sTimestampYearPortCol : sTimestampYearLandCol)
                : (dateFormat == DateFormat.MONTH ? (isPortait ? sTimestampMonthPortCol : sTimestampMonthLandCol)
                        : (isPortait ? sTimestampDayPortCol : sTimestampDayLandCol));
    }

    public static int getTimestampLimitedRowCount(DateFormat dateFormat, boolean isPortait) {
        // Only YEAR and MONTH have a row limit; DAY and any other value return 1.
        return dateFormat == DateFormat.YEAR ? (isPortait ? sTimestampYearPortRow : sTimestampYearLandRow)
                : (dateFormat == DateFormat.MONTH ? (isPortait ? sTimestampMonthPortRow : sTimestampMonthLandRow)
                        : 1);
    }

    public static int getDisplayWidth(boolean isPortrait) {
        return isPortrait ? sPortraitWidth : sLandscapeWidth;
    }

    public static Class<? extends ActivityState> getStateClass(DateFormat format) {
        // DAY and MONTH map to their own pages; YEAR, and also null, fall through to the year
        // page.
        return (format == DateFormat.DAY) ? ActivityStateConstants.TimestampDayPage.STATE_CLASS
                : (format == DateFormat.MONTH ? ActivityStateConstants.TimestampMonthPage.STATE_CLASS
                        : ActivityStateConstants.TimestampYearPage.STATE_CLASS);
    }
}
