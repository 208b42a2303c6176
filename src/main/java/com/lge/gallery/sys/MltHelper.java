/*
 * Sends usage-log broadcasts for gallery features. Static entry points build a feature name and
 * payload and pass them to a lazily created singleton logger, which packs them into intent extras
 * and broadcasts them. Shared static state decides what is sent: the storage entry recorded by
 * sendMltStorageLog supplies the prefix for menu logs, and menu logs are dropped until one exists.
 * Each GridEntry also remembers whether its startup grid log has gone out. clearMltStartupState
 * resets both, and the menu-id label table is filled only when the singleton is first created.
 */
package com.lge.gallery.sys;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.widget.Toast;

import com.lge.gallery.R;

public class MltHelper {
    /**
     * Singleton created by getInstance; held as the base type so callers only see the sendMessage
     * overloads.
     */
    private static Logger sInstance;
    private static final boolean ENABLE = true;
    private static final boolean DEBUG_SHOW_TOAST = false;
    private static final String TAG = "MltHelper";
    public static final String MLT_VERSION = "v4.0";
    private static final String MLT_ACTION = "com.lge.mlt.service.intent.action.APPEND_USER_LOG";
    private static final String MLT_EXTRA_PKG_NAME = "pkg_name";
    private static final String MLT_EXTRA_APP_NAME = "app_name";
    private static final String MLT_EXTRA_FEATURE_NAME = "feature_name";
    private static final String MLT_EXTRA_EXTEND_TEXT = "extend_text";
    private static final String MLT_EXTRA_EXTEND_INTENGER = "extend_integer";
    private static final String MLT_EXTRA_PKG_NAME_GALLERY = "Gallery";

    /**
     * Base type whose overloads do nothing; LoggerImpl overrides each one to build and broadcast
     * the intent.
     */
    public static class Logger {
        public void sendMessage(Feature feature) {
        }

        public void sendMessage(Feature feature, String extendMessage) {
        }

        public void sendMessage(Feature feature, int extendInteger) {
        }

        public void sendMessage(String featureStr, String extendMessage) {
        }

        public void sendMessage(String featureStr, int extendInteger) {
        }
    }

    private static class LoggerImpl extends Logger {
        private Context mContext;
        private String mPackageName;

        private LoggerImpl(Context context, String packageName) {
            mContext = context;
            mPackageName = packageName;
        }

        /**
         * Keeps the application context rather than the passed wrapper, so the process-wide
         * singleton does not hold on to an activity.
         */
        private LoggerImpl(ContextWrapper contextWapper) {
            mContext = contextWapper.getApplicationContext();
            mPackageName = contextWapper.getPackageName();
        }


        @Override
        public void sendMessage(Feature feature) {
            // Integer.MIN_VALUE is the "no integer" sentinel. A real value of Integer.MIN_VALUE
            // can therefore never be logged, because it is dropped like an absent one.
            sendMessage(feature.getName(), null, Integer.MIN_VALUE);
        }

        @Override
        public void sendMessage(Feature feature, String extendMessage) {
            sendMessage(feature.getName(), extendMessage, Integer.MIN_VALUE);
        }

        @Override
        public void sendMessage(Feature feature, int extendInteger) {
            sendMessage(feature.getName(), null, extendInteger);
        }

        @Override
        public void sendMessage(String featureStr, String extendMessage) {
            sendMessage(featureStr, extendMessage, Integer.MIN_VALUE);
        }

        @Override
        public void sendMessage(String featureStr, int extendInteger) {
            sendMessage(featureStr, null, extendInteger);
        }

        /**
         * Common path for every overload: null text and the MIN_VALUE integer are left out of the
         * extras instead of being sent as empty values.
         */
        private void sendMessage(String featureName, String extendMessage, int extendInteger) {
            Intent intent = new Intent(MLT_ACTION);
            intent.putExtra(MLT_EXTRA_PKG_NAME, mPackageName);
            intent.putExtra(MLT_EXTRA_APP_NAME, MLT_EXTRA_PKG_NAME_GALLERY);
            // For example, feature CHANGE_STORAGE is sent as "Gallery_ChangeStorage".
            intent.putExtra(MLT_EXTRA_FEATURE_NAME, "Gallery" + "_" + featureName);
            if (extendMessage != null)
                intent.putExtra(MLT_EXTRA_EXTEND_TEXT, extendMessage);
            if (extendInteger != Integer.MIN_VALUE)
                intent.putExtra(MLT_EXTRA_EXTEND_INTENGER, extendInteger);
            mContext.sendBroadcast(intent);
            // getExtras is non-null here because the package, app and feature extras were always
            // put above.
            Log.d(TAG, "MLTLog." + MLT_VERSION + " : " + intent.getExtras().toString());
        }

        private static final int MSG_SHOW_TOAST = 0;
        /**
         * Bound to the main looper, so a MSG_SHOW_TOAST message posted from any thread shows its
         * String obj as a toast on the UI thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_TOAST:
                        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

    }

    /**
     * Synchronized so concurrent first calls create one logger and fill the menu table once; that
     * table stays empty until this first runs.
     */
    private static synchronized Logger getInstance(ContextWrapper contextWapper) {
        if (sInstance == null) {
            sInstance = new LoggerImpl(contextWapper);
            initMltMenuString();
        }
        return sInstance;
    }

    public enum Feature {
        STARTUP_STORAGE("StartupStorage"), CHANGE_STORAGE("ChangeStorage"), STARTUP_ACTION(
                "StartupActionExceptMain"), ALBUMVIEW_OVERFLOW("AlbumViewOverflow"), ALBUMVIEW_CONTEXT(
                "AlbumViewContext"), THUMBNAILVIEW_OVERFLOW("ThumbnailViewOverflow"), THUMBNAILVIEW_CONTEXT(
                "ThumbnailViewContext"), DETAILVIEW_OVERFLOW("DetailViewOverflow"), CHANGE_VIEW_TYPE(
                "ChangeViewType"), CHANGE_SORT_TYPE("ChangeSortType"), GRID_PORT("GridPort"), GRID_LAND(
                "GridLand"), GRID_CHANGED("GridChanged"), CROP_TYPE("CropType"), SLIDESHOW_TYPE("SlideshowType"), COLLAGE_PHOTO_COUNTER(
                "CollagePhotoCounter"), THUMBNAILVIEW_SORT_BY("ThumbnailViewSortBy"), BACKUP_AND_RESTORE(
                "BackupAndRestore"), SINGLE_OPERATIONS("SingleOperations"), APP_INDEXING(
                "AppIndexing"), PLAY_CONTENTS("PlayContents");

        /**
         * Log name of the feature; it is concatenated after any prefix when a message is built.
         */
        private final String mName;

        private String getName() {
            return mName;
        }

        private Feature(String name) {
            mName = name;
        }
    }

    /**
     * Maps a caller-supplied grid key to the name used in grid logs. Enum constants are
     * process-wide, so mSendStartupLog is shared state across all activities.
     */
    private enum GridEntry {
        COMMON_ALBUM_VIEW("album_set_page", "AlbumView"), COMMON_THUMBNAIL_VIEW(
                "album_page", "ThumbnailView"), TIMESTAMP_DAY(
                        "timestamp_day", "TimestampDay"), VIDEOS_THUMBNAIL_VIEW(
                                "GridSlot", "GridSlot");
        private final String mKey;
        private final String mName;
        private boolean mSendStartupLog = false;

        private String getName() {
            return mName;
        }

        private GridEntry(String key, String name) {
            mKey = key;
            mName = name;
        }
    }

    /**
     * mStorageStr is compared to detect storage changes; mMenuPrefixStr is prepended to the
     * feature name of later menu logs.
     */
    public static class MltStorageEntry {
        public final String mStorageStr;
        public final String mMenuPrefixStr;

        public MltStorageEntry(String storage, String menuPrefix) {
            mStorageStr = storage;
            mMenuPrefixStr = menuPrefix;
        }
    }

    /**
     * Maps menu item ids to log labels; both action_confirm_delete and action_delete log as
     * "Delete". Ids not listed yield null from get, and no log is sent.
     */
    private static SparseArray<String> sMltMenuString = new SparseArray<String>();
    private static MltStorageEntry sLastStorageEntry;

    private static void initMltMenuString() {
        sMltMenuString.put(R.id.action_add_location, "Add location");
        sMltMenuString.put(R.id.action_camera, "Switch to camera");
        sMltMenuString.put(R.id.action_carrier_upload, "Carrier upload");
        sMltMenuString.put(R.id.action_cliptray, "Copy to Clip Tray");
        sMltMenuString.put(R.id.action_cloud_upload, "Cloud upload");
        sMltMenuString.put(R.id.action_combine_memories, "Combine memories");
        sMltMenuString.put(R.id.action_confirm_delete, "Delete");
        sMltMenuString.put(R.id.action_confirm_delete_overflow, "Confirm delete overflow");
        sMltMenuString.put(R.id.action_copy, "Copy");
        sMltMenuString.put(R.id.action_copy_to_usb_storage, "Copy to usb storage");
        sMltMenuString.put(R.id.action_crop, "Crop");
        sMltMenuString.put(R.id.action_delete, "Delete");
        sMltMenuString.put(R.id.action_delete_overflow, "Delete overflow");
        sMltMenuString.put(R.id.action_details, "Details");
        sMltMenuString.put(R.id.action_divx_vod, "Divx vod");
        sMltMenuString.put(R.id.action_download, "Download");
        sMltMenuString.put(R.id.action_favorite_star, "Favorite");
        sMltMenuString.put(R.id.action_favorites_add, "Add favorites");
        sMltMenuString.put(R.id.action_favorites_remove, "Remove favorites");
        sMltMenuString.put(R.id.action_favorites_remove_context, "Favorites remove context");
        sMltMenuString.put(R.id.action_galleryGuide, "Help");
        sMltMenuString.put(R.id.action_hide, "Hide");
        sMltMenuString.put(R.id.action_kddi_videopass, "Videopass");
        sMltMenuString.put(R.id.action_local_upload, "Local upload");
        sMltMenuString.put(R.id.action_lock, "Lock");
        sMltMenuString.put(R.id.action_map, "Map");
        sMltMenuString.put(R.id.action_move, "Move");
        sMltMenuString.put(R.id.action_newFolder, "New album");
        sMltMenuString.put(R.id.action_photo_collage, "Make collage");
        sMltMenuString.put(R.id.action_photo_collage_attach, "Photo collage attach");
        sMltMenuString.put(R.id.action_print, "Print");
        sMltMenuString.put(R.id.action_refresh, "Refresh");
        sMltMenuString.put(R.id.action_refresh_devices, "Refresh devices");
        sMltMenuString.put(R.id.action_remove_location, "Remove location");
        sMltMenuString.put(R.id.action_rename, "Rename");
        sMltMenuString.put(R.id.action_rotate_ccw, "Rotate left");
        sMltMenuString.put(R.id.action_rotate_cw, "Rotate right");
        sMltMenuString.put(R.id.action_save, "Save");
        sMltMenuString.put(R.id.action_set_preferred_album, "Set preferred album");
        sMltMenuString.put(R.id.action_setas, "Set image as");
        sMltMenuString.put(R.id.action_settings, "Settings");
        sMltMenuString.put(R.id.action_share, "Share");
        sMltMenuString.put(R.id.action_sharelink, "Sharelink");
        sMltMenuString.put(R.id.action_show_hide, "Show hide");
        sMltMenuString.put(R.id.action_show_locked_file, "Show locked files");
        sMltMenuString.put(R.id.action_show_on_map, "Show on map");
        sMltMenuString.put(R.id.action_slideshow, "Slideshow");
        sMltMenuString.put(R.id.action_smartshare, "Play on other device");
        sMltMenuString.put(R.id.action_trim, "Trim");
        sMltMenuString.put(R.id.action_unlock, "Unlock");
        sMltMenuString.put(R.id.action_uplus_camera, "Uplus camera");
        sMltMenuString.put(R.id.action_vzw_media_manager, "Vzw media manager");
        sMltMenuString.put(R.id.action_add_memories, "Add to album");
        sMltMenuString.put(R.id.action_remove, "Remove from album");
        sMltMenuString.put(R.id.action_insert_signature, "Add signature");
        sMltMenuString.put(R.id.action_setas_live_wallpaper, "360 Wallpaper");
    }

    public static void sendMltMenuLog(ContextWrapper contextWapper, Feature feature, MenuItem item) {
        if (item != null) {
            int action = item.getItemId();
            // The rotate item is skipped, and the item is logged if it is either enabled or
            // visible.
            if (action != R.id.action_rotate) {
                if (item.isEnabled() || item.isVisible()) {
                    sendMltMenuLog(contextWapper, feature, action);
                }
            }
        }
    }

    public static void sendMltMenuLog(ContextWrapper contextWapper, Feature feature, int action) {
        // This lookup runs before getInstance. If the table has not been filled, it returns null
        // and nothing is sent, but a menu log also needs a storage entry, and recording one
        // already created the logger.
        sendMltMenuLog(contextWapper, feature, sMltMenuString.get(action));
    }

    public static void sendMltMenuLog(ContextWrapper contextWapper, Feature feature, String actionStr) {
        // Dropped until sendMltStorageLog has recorded an entry. With prefix P and
        // ALBUMVIEW_CONTEXT, the feature is "P" + "AlbumViewContext", broadcast as
        // "Gallery_PAlbumViewContext".
        if (actionStr != null && !actionStr.isEmpty() && sLastStorageEntry != null) {
            Logger mltLogger = getInstance(contextWapper);
            String featureStr = sLastStorageEntry.mMenuPrefixStr + feature.getName();
            mltLogger.sendMessage(featureStr, actionStr);
        }
    }

    public static void sendMltStorageLog(ContextWrapper contextWapper, Feature feature,
            MltStorageEntry storageEntry) {
        // A null entry is ignored and leaves the last recorded entry unchanged.
        if (storageEntry == null)
            return;
        // Log storage info only when it changes
        if (sLastStorageEntry == null || !sLastStorageEntry.mStorageStr.equals(storageEntry.mStorageStr)) {
            // The entry is recorded only after a send, so the same storage string reported again
            // is skipped until the storage string changes or the state is cleared.
            Logger mltLogger = getInstance(contextWapper);
            mltLogger.sendMessage(feature, storageEntry.mStorageStr);
            sLastStorageEntry = storageEntry;
        }
    }

    public static void sendMltLog(ContextWrapper contextWapper, Feature feature, String actionStr) {
        if (actionStr != null && !actionStr.isEmpty()) {
            Logger mltLogger = getInstance(contextWapper);
            mltLogger.sendMessage(feature.getName(), actionStr);
        }
    }

    /**
     * No value check here: a value of Integer.MIN_VALUE is treated as absent and omitted from the
     * broadcast.
     */
    public static void sendMltLog(ContextWrapper contextWapper, Feature feature, int value) {
        Logger mltLogger = getInstance(contextWapper);
        mltLogger.sendMessage(feature.getName(), value);
    }

    public static void sendMltStartupGridLog(Activity activity, String key, Feature feature,
            int cols) {
        try {
            // Only launches through ACTION_MAIN are logged; a missing intent throws inside the try
            // and is silently ignored.
            if (!Intent.ACTION_MAIN.equals(activity.getIntent().getAction()))
                return;
        } catch (Exception e) {
            return;
        }

        // Uses the first entry whose key matches and sends at most once per entry until
        // clearMltStartupState. For example, key "album_page", GRID_PORT and cols 4 send
        // "ThumbnailViewGridPort" with extend_integer 4.
        for (GridEntry entry : GridEntry.values()) {
            if (entry.mKey.equals(key)) {
                if (!entry.mSendStartupLog) {
                    entry.mSendStartupLog = true;
                    Logger mltLogger = getInstance(activity);
                    String featureStr = entry.getName() + feature.getName();
                    mltLogger.sendMessage(featureStr, cols);
                }
                break;
            }
        }
    }

    /**
     * Unlike the startup log, this one is sent on every call. For example, "album_set_page" with
     * landscape true logs "AlbumViewLand" under GridChanged; an unknown key sends nothing.
     */
    public static void sendMltGridChangedLog(Activity activity, String key, boolean landscape) {
        for (GridEntry entry : GridEntry.values()) {
            if (entry.mKey.equals(key)) {
                Logger mltLogger = getInstance(activity);
                String logStr = entry.getName() + (landscape ? "Land" : "Port");
                mltLogger.sendMessage(Feature.GRID_CHANGED, logStr);
                break;
            }
        }
    }

    /**
     * After this, the next storage log is sent even if the storage is unchanged, startup grid logs
     * can fire again, and menu logs are dropped until a storage entry is recorded again.
     */
    public static void clearMltStartupState() {
        sLastStorageEntry = null;
        for (GridEntry entry : GridEntry.values()) {
            entry.mSendStartupLog = false;
        }
    }
}
