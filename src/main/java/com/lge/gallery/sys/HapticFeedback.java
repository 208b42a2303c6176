/*
 * Gives a short vibration only when the system haptic feedback setting is on.
 */
package com.lge.gallery.sys;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public class HapticFeedback {
    private static final String TAG = "HapticFeedback";

    private static final String HAPTIC_FEEDBACK_ENABLED = "haptic_feedback_enabled";
    /**
     * Vibration length in milliseconds for each vibrateIfNeeded call.
     */
    private static final long HAPTIC_FEEDBACK_VIBRATE_TIME = 30;

    /**
     * Any non-zero setting counts as enabled. A missing setting is logged and treated as disabled,
     * so no vibration happens.
     */
    private static boolean isHapticFeedbackEnabled(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    HAPTIC_FEEDBACK_ENABLED) != 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.w(TAG, "fail to get haptic feedback setting : " + e.toString());
            return false;
        }
    }

    public static void vibrateIfNeeded(Context context) {
        if (isHapticFeedbackEnabled(context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A null Vibrator service skips the vibration.
            if (vibrator != null) {
                vibrator.vibrate(HAPTIC_FEEDBACK_VIBRATE_TIME);
            }
        }
    }
}
