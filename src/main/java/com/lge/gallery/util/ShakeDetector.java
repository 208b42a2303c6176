/*
 * Reacts to a vendor shake sensor. Each event is gated on three system settings; then, if the
 * first value is exactly 3.0 or 4.0, the listener is asked to handle the shake. When it returns
 * true and the ringer is not silent, the device vibrates for 300 ms.
 */
package com.lge.gallery.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.Log;

import com.lge.gallery.LGConfig;

public class ShakeDetector implements SensorEventListener {
    private static final String TAG = "ShakeDetector";
    // KDDI Sensor
    public static final int SENSOR_TYPE_KDDI_SHAKING = LGConfig.Sdk.VERSION_2 >= 21 ?
            499898104 : 33171000;
    /**
     * Event values reported for a shake; only these two exact values count.
     */
    private static final float SHAKE_GESTURE_LEFT = 3.0f;
    private static final float SHAKE_GESTURE_RIGHT = 4.0f;
    /**
     * Vibration length in milliseconds.
     */
    private static final int SHAKE_VIBRATE_TIME = 300;

    private static final String ISAI_ENABLED = "isai_enabled";
    private static final String ISAI_MODE_SELECT = "isai_mode_select";
    private static final String ISAI_MOTION_FUN = "isai_motion_fun";
    private static final int ISAI_MOTION_FUN_ENABLE = 1;

    private OnShakeListener mListener;
    private Vibrator mVibe;
    private AudioManager mAudioManager;

    private Activity mActivity;

    public ShakeDetector(Activity activity) {
        mActivity = activity;
        mVibe = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) mActivity.getSystemService(Activity.AUDIO_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The settings are read again on every event, before the listener is checked.
     */
    public void onSensorChanged(SensorEvent event) {
        if (!isIsaiMotionEnabled()) {
            return;
        }

        if (mListener != null) {
            float val = event.values[0];
            Log.d(TAG, "onSensorChanged : val = " + val);
            // Float.compare gives an exact match, so a value near 3.0 but not equal to it is
            // ignored.
            if (Float.compare(val, SHAKE_GESTURE_LEFT) == 0
                    || Float.compare(val, SHAKE_GESTURE_RIGHT) == 0) {
                // The ringer mode is read before onShake runs, so a change made by the listener
                // does not affect this event.
                int soundMode = mAudioManager.getRingerMode();
                if (mListener.onShake()) {
                    // Vibrate ringer mode still vibrates; only silent mode skips it.
                    if (mVibe != null && soundMode != AudioManager.RINGER_MODE_SILENT) {
                        mVibe.vibrate(SHAKE_VIBRATE_TIME);
                    }
                }
            }
        }
    }

    public interface OnShakeListener {
        public boolean onShake();
    }

    /*
     * System settings for checking Motion available
     */
    private boolean isIsaiMotionEnabled() {
        // True only when the isai setting is nonzero, the mode is 0 and the motion setting is 1;
        // e.g. 1, 0, 0 gives false. Any of the three settings missing raises
        // SettingNotFoundException, which also gives false.
        try {
            int isai = android.provider.Settings.System.getInt(mActivity.getContentResolver(),
                    ISAI_ENABLED);
            int mode = android.provider.Settings.System.getInt(mActivity.getContentResolver(),
                    ISAI_MODE_SELECT);

            Log.d(TAG, "isIsaiMotionEnabled : isai = " + isai + ", mode = " + mode);

            // Stops before the motion setting is read.
            if (isai == 0 || mode != 0) {
                return false;
            }

            int motion = android.provider.Settings.System.getInt(mActivity.getContentResolver(),
                    ISAI_MOTION_FUN);

            Log.d(TAG, "isIsaiMotionEnabled : motion = " + motion);

            if (motion == ISAI_MOTION_FUN_ENABLE) {
                return true;
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            Log.w(TAG, "isIsaiMotionEnabled - fail to get settings : ", e);
        }
        return false;
    }
}
