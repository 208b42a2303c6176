/*
 * Announces a recently used photo or video by broadcasting its URI under a photo or a video action
 * string.
 */
package com.lge.gallery.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class IntentHelper {

    private static final String TAG = IntentHelper.class.getSimpleName();
    private static final String ACTION_UPDATE_PHOTO = "com.lge.gallery.intent.action.UPDATE_RECENT_PHOTO";
    private static final String ACTION_UPDATE_VIDEO = "com.lge.videoplayer.intent.action.UPDATE_RECENT_VIDEO";

    /**
     * Does nothing when context or uri is null. Otherwise it picks the video action if video is
     * true and the photo action if not, attaches uri as the intent data, logs it and broadcasts
     * it.
     */
    public static void sendBroadcastRecentContent(Context context, Uri uri, boolean video) {
        if (context == null || uri == null) {
            return;
        }

        Intent intent = null;
        if (video) {
            intent = new Intent(ACTION_UPDATE_VIDEO);
        } else {
            intent = new Intent(ACTION_UPDATE_PHOTO);
        }
        intent.setData(uri);
        Log.i(TAG, "sendBroadcastRecentContent : " + uri);
        context.sendBroadcast(intent);
    }
}
