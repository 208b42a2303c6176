/*
 * Starts an activity, optionally asking for a result, and returns false instead of throwing when
 * the context or intent is null, when no activity handles the intent, or when starting it is not
 * permitted.
 */
package com.lge.gallery.sys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts activities and reports failure (no intent, nothing to handle it, no permission) as
 * false instead of throwing.
 */
public class ActivityHelper {
    private static final String TAG = "ActivityHelper";

    /**
     * Returns true once startActivity returns without an exception.
     */
    public static boolean checkNstartActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.w(TAG, "checkNstartActivity : no context or intent");
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Both caught exceptions are logged with the intent, then the method falls through to
            // false.
            Log.w(TAG, "no activity for " + intent, e);
        } catch (SecurityException e) {
            Log.w(TAG, "not allowed to start " + intent, e);
        }
        return false;
    }

    public static boolean checkNstartActivityForResult(Activity activity, Intent intent,
            int requestCode) {
        if (activity == null || intent == null) {
            Log.w(TAG, "checkNstartActivityForResult : no activity or intent");
            return false;
        }
        try {
            // The request code comes back unchanged in the activity's result callback.
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent, e);
        } catch (SecurityException e) {
            Log.w(TAG, "not allowed to start " + intent, e);
        }
        return false;
    }
}
