/*
 * Pairs each of five page names with the ActivityState subclass to start. Each nested holder
 * exposes one STATE_CLASS constant typed as Class<? extends ActivityState>, so it can be passed
 * straight to the start and switch methods of StateManager.
 */
package com.lge.gallery.appbase;

import com.android.gallery3d.app.ActivityState;

/**
 * The page classes that code outside their package starts by name.
 */
public class ActivityStateConstants {
    public static class AlbumSetPage {
        /**
         * The constant is static final, so it is set once, when its holder class is first
         * initialized.
         */
        public static final Class<? extends ActivityState> STATE_CLASS =
                com.android.gallery3d.app.AlbumSetPage.class;
    }

    public static class AlbumPage {
        public static final Class<? extends ActivityState> STATE_CLASS =
                com.android.gallery3d.app.AlbumPage.class;
    }

    public static class TimestampDayPage {
        public static final Class<? extends ActivityState> STATE_CLASS =
                com.android.gallery3d.app.TimestampDayPage.class;
    }

    public static class TimestampMonthPage {
        public static final Class<? extends ActivityState> STATE_CLASS =
                com.android.gallery3d.app.TimestampMonthPage.class;
    }

    public static class TimestampYearPage {
        public static final Class<? extends ActivityState> STATE_CLASS =
                com.android.gallery3d.app.TimestampYearPage.class;
    }
}
