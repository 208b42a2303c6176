package com.lge.gallery.sys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Connection to the device's clip tray service (where copied items are kept), on devices whose
 * build has the clip tray.
 */
public class ClipTrayHelper {
    private static final String TAG = "ClipTrayHelper";

    private static final String CONFIG_BUILD_FLAGS_CLASS_NAME = "com.lge.config.ConfigBuildFlags";
    private static final String CLIPTRAY_FLAG_NAME = "CAPP_CLIPTRAY";

    private Object mService;

    /**
     * Whether the device build has the clip tray (its CAPP_CLIPTRAY build flag); false where
     * the flag can't be read.
     */
    public static boolean isSupportClipTray() {
        try {
            Class<?> flags = Class.forName(CONFIG_BUILD_FLAGS_CLASS_NAME);
            return flags.getField(CLIPTRAY_FLAG_NAME).getBoolean(null);
        } catch (Throwable t) {
            Log.w(TAG, "no clip tray flag : " + t);
            return false;
        }
    }

    /** Connects to the clip tray service (none on devices without it). */
    public void createService(Context context) {
        mService = ServiceHelper.getClipTrayService(context);
        if (mService == null) {
            Log.w(TAG, "no clip tray service");
        }
    }

    /**
     * Puts the item on the clip (the clip tray keeps what is clipped); false without the service.
     */
    public boolean copyToClipTray(Context context, Uri uri, String mimeType) {
        if (mService == null) {
            return false;
        }
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newUri(context.getContentResolver(), mimeType, uri));
        return true;
    }

    public void destroyService() {
        mService = null;
    }
}
