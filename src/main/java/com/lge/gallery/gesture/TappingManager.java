/*
 * Turns tap events from the accelerometer sensor, obtained through LGSensorAdapter, into
 * screen-relative directions and passes them to a TappingEventListener. MyTappingListener reads
 * one event value as a tap code, convertToMyCoordinates maps it to a DIR constant,
 * convertDataForRotation adjusts it for the display rotation, and notifySensorData delivers it
 * while tapping mode is on. Delivery holds a screen wake lock around each callback. A second path,
 * adjustSensorData, classifies raw acceleration samples kept in a five-slot ring buffer; setAngle
 * clears that buffer whenever gyro angles move, and uses them to set the angle lock that the
 * classification needs.
 */
package com.lge.gallery.gesture;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lge.gallery.LGConfig;

/**
 * Events reach the listener only between startTappingMode and finishTappingMode.
 */
public class TappingManager {
    private static final String TAG = "TappingManager";

    /**
     * Directions run left, top, right, bottom as 0 to 3, so a display rotation is a cyclic shift
     * of this order.
     */
    public static final int DIR_NONE = -1;
    /**
     * Number of real directions, used as the modulus in convertDataForRotation.
     */
    public static final int DIR_LEN = 4;
    public static final int DIR_LEFT = 0;
    public static final int DIR_TOP = 1;
    public static final int DIR_RIGHT = 2;
    public static final int DIR_BOTTOM = 3;

    /**
     * adjustSensorData looks for a tap only when the acceleration vector's magnitude is above
     * this.
     */
    private static final float SENSE_THRESHOLD = 11.80665f;

    /**
     * Length of each sample pool, and the point where mCurPosition wraps.
     */
    private static final int SAMPLE_SIZE = 5;
    /**
     * In checkStable, neighbouring y samples differing by more than this make the buffer unstable.
     */
    private static final float RESTRICE_SENSE_RANGE = 0.7f;
    /**
     * Limit for neighbouring z samples in checkStable, and the minimum x gap for the trend test in
     * adjustSensorData.
     */
    private static final float REV_SENSE_RANGE = 0.5f;
    /**
     * Per-axis gyro change below which setAngle counts the device as held still.
     */
    private static final float ANGLE_LOCK = 0.1f;

    private Display mDisplay = null;
    private SensorManager sManager = null;
    private Sensor sensor = null;
    private Sensor mGyroSensor = null;

    private TappingEventListener mTappingListener;
    private MyGyroListener mGyroListener = null;
    private MyTappingListener pListener = new MyTappingListener();

    private PowerManager.WakeLock mWakeLock;
    /**
     * Gates notifySensorData; set even when no sensor was found.
     */
    private boolean isInTappingMode = false;
    /**
     * Last x recorded while the angle was locked and no tap was found; adjustSensorData compares
     * new x values against it.
     */
    private float mStablePrevX = 0;

    /**
     * The three pools form one ring buffer, each write going to index mCurPosition.
     */
    private float mXPool[] = { 0, 0, 0, 0, 0 };
    private float mYPool[] = { 0, 0, 0, 0, 0 };
    private float mZPool[] = { 0, 0, 0, 0, 0 };
    /**
     * Next slot to write; it is left at SAMPLE_SIZE after the fifth write and wraps only on the
     * following write.
     */
    private int mCurPosition = 0;

    /**
     * Becomes true on the sixth setValues call after a reset, when the buffer first wraps.
     */
    private boolean mIsReady = false;

    private float mPrevAngleX = 0;
    private float mPrevAngleY = 0;
    private float mPrevAngleZ = 0;
    private boolean mIsAngleLocked = false;

    public interface TappingEventListener {
        public void onChanged(int direction);
    }

    /**
     * Reads a ready-made tap code from the event rather than working from raw acceleration.
     */
    private class MyTappingListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            Log.d(TAG, "Use LGSensor");
            int rotation;
            // Stays DIR_NONE when no display was found, and is still passed to notifySensorData.
            int dir = -1;
            int val;

            // A config flag picks which event value holds the tap code; the cast drops any
            // fraction.
            if (LGConfig.Feature.GESTURE_TAPPING_BY_SECOND_VALUE) {
                val = (int) event.values[1];
                Log.d(TAG, "[Tapping] Use the second value");
            } else {
                val = (int) event.values[0];
            }

            if (mDisplay != null) {
                // Example: TAP_TOP gives DIR_TOP (1); with rotation 1 that becomes (1 + 3) % 4 =
                // 0, DIR_LEFT.
                dir = convertToMyCoordinates(val);
                rotation = mDisplay.getRotation();
                dir = convertDataForRotation(rotation, dir);
            }

            notifySensorData(dir);
        }
    }

    /**
     * Forwards gyro readings to setAngle to keep the angle lock current.
     */
    private class MyGyroListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float angleX, angleY, angleZ;

            angleX = event.values[0];
            angleY = event.values[1];
            angleZ = event.values[2];

            setAngle(angleX, angleY, angleZ, event.timestamp);
        }

    }

    /**
     * Only looks up the sensor, display and wake lock; sensor events start with startTappingMode.
     */
    public TappingManager(Activity activity, TappingEventListener listener) {
        sManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensor == null) {
            sensor = LGSensorAdapter.getDefaultSensor(sManager, Sensor.TYPE_ACCELEROMETER);
        }

        WindowManager wManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wManager != null)
            mDisplay = wManager.getDefaultDisplay();

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Created but not acquired here; notifySensorData holds it only for the duration of each
        // callback.
        mWakeLock = pm.newWakeLock(0x20000000 | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TappingManager");

        // set listener
        mTappingListener = listener;
    }

    /**
     * After a reset, six more samples are needed before adjustSensorData analyses again.
     */
    private void clearBuffer() {
        mIsReady = false;
        mCurPosition = 0;
        for (int i = SAMPLE_SIZE - 1; i >= 0; i--) {
            mXPool[i] = 0;
            mYPool[i] = 0;
            mZPool[i] = 0;
        }
    }

    public boolean isInTappingMode() {
        return isInTappingMode;
    }

    /**
     * Registers at the fastest rate; the mode flag is set even if no sensor exists, in which case
     * no events arrive.
     */
    public void startTappingMode() {
        if (sensor != null && pListener != null)
            sManager.registerListener(pListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);

        isInTappingMode = true;
    }

    public void finishTappingMode() {
        // Cleared before unregistering so an event still in flight notifies nothing.
        isInTappingMode = false;

        if (sManager != null && sensor != null && pListener != null)
            sManager.unregisterListener(pListener, sensor);

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * The lock holds only when all three axes moved less than ANGLE_LOCK since the previous
     * reading, and the first reading is compared with zeros. Any larger move clears the buffer so
     * that samples from before the motion are not compared with later ones.
     */
    private void setAngle(final float x, final float y, final float z, long timestamp) {

        if (Float.compare(Math.abs(mPrevAngleX - x), ANGLE_LOCK) < 0
                && Float.compare(Math.abs(mPrevAngleY - y), ANGLE_LOCK) < 0
                && Float.compare(Math.abs(mPrevAngleZ - z), ANGLE_LOCK) < 0) {
            mIsAngleLocked = true;
        } else {
            mIsAngleLocked = false;
            clearBuffer();
        }

        mPrevAngleX = x;
        mPrevAngleY = y;
        mPrevAngleZ = z;
    }

    /**
     * Adding DIR_LEN - rotation keeps the sum non-negative before the modulo; for val and rotation
     * in 0..3 the result stays in 0..3. Example: DIR_RIGHT (2) with rotation 3 gives (2 + 1) % 4 =
     * 3, DIR_BOTTOM.
     */
    public int convertDataForRotation(int rotation, int val) {
        return ((val + (DIR_LEN - rotation)) % DIR_LEN);
    }

    /**
     * Any code other than the four LGSensorAdapter tap codes maps to DIR_NONE.
     */
    public int convertToMyCoordinates(int prepos) {
        int dir;

        if (prepos == LGSensorAdapter.TAP_LEFT)
            dir = DIR_LEFT;
        else if (prepos == LGSensorAdapter.TAP_RIGHT)
            dir = DIR_RIGHT;
        else if (prepos == LGSensorAdapter.TAP_TOP)
            dir = DIR_TOP;
        else if (prepos == LGSensorAdapter.TAP_BOTTOM)
            dir = DIR_BOTTOM;
        else
            dir = DIR_NONE;

        return dir;
    }

    /**
     * Nothing is delivered without a listener or outside tapping mode; the screen wake lock is
     * held across onChanged.
     */
    public void notifySensorData(int dir) {
        if (mTappingListener != null && isInTappingMode) {
            mWakeLock.acquire();
            mTappingListener.onChanged(dir);
            mWakeLock.release();
        }
    }

    /**
     * The wrap happens before the write, so after any write the newest sample sits at mCurPosition
     * - 1.
     */
    private void setValues(float x, float y, float z) {

        if (mCurPosition == SAMPLE_SIZE) {
            mCurPosition = 0;
            mIsReady = true;
        }

        mXPool[mCurPosition] = x;
        mYPool[mCurPosition] = y;
        mZPool[mCurPosition] = z;
        mCurPosition++;
    }

    /**
     * Checks the index pairs (0,4), (1,0), (2,1) and (3,2) for y and z, and returns false as soon
     * as one difference is too large.
     */
    private boolean checkStable() {
        boolean isStable = true;

        for (int i = 0; i < (SAMPLE_SIZE - 1); i++) {
            float temp;
            float temp2;

            if (i == 0) {
                temp = mYPool[i] - mYPool[SAMPLE_SIZE - 1];
                temp2 = mZPool[i] - mZPool[SAMPLE_SIZE - 1];
            } else {
                temp = mYPool[i] - mYPool[i - 1];
                temp2 = mZPool[i] - mZPool[i - 1];
            }

            if ((Float.compare(Math.abs(temp), RESTRICE_SENSE_RANGE) > 0)
                    || Float.compare(Math.abs(temp2), REV_SENSE_RANGE) > 0) {
                isStable = false;
                break;
            }
        }
        return isStable;
    }

    /**
     * Until the buffer is ready it only stores samples. After that it looks for a tap only when
     * the magnitude exceeds SENSE_THRESHOLD, the angle is locked, the buffer is stable, and x
     * differs from the newest stored x by at least 0.3.
     */
    private void adjustSensorData(float x, float y, float z, long timestamp) {
        if (mIsReady == false) {
            setValues(x, y, z);
        } else {
            float sqrtValue = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
            int dir = -1;

            // check the vibration
            if (Float.compare(sqrtValue, SENSE_THRESHOLD) > 0) {
                if (mIsAngleLocked && checkStable()) {
                    // Index of the newest stored sample.
                    int positionForComparison = mCurPosition - 1;

                    if (positionForComparison < 0)
                        positionForComparison = SAMPLE_SIZE;

                    if (Float.compare(Math.abs(x - mXPool[positionForComparison]), 0.3f) >= 0) {
                        // Right -> Left, Left -> Right
                        if (Float.compare(x, mStablePrevX) > 0) {
                            // Example: with mCurPosition 1, curPosition is 0 and prevPosition
                            // wraps to 4.
                            int curPosition = mCurPosition - 1;
                            int prevPosition = mCurPosition - 2;
                            float prevGap;

                            if (curPosition < 0) {
                                curPosition = (SAMPLE_SIZE - 1);
                                prevPosition = curPosition - 1;
                            } else if (prevPosition < 0) {
                                prevPosition = (SAMPLE_SIZE - 1);
                            }

                            prevGap = mXPool[prevPosition] - mXPool[curPosition];
                            // Example: prev 1.0 and cur 0.2 give a gap of 0.8, above 0.5; because
                            // cur is smaller, the result is DIR_RIGHT.
                            if ((Float.compare(Math.abs(prevGap), REV_SENSE_RANGE) > 0)) {
                                if (Float.compare(mXPool[curPosition], mXPool[prevPosition]) < 0) {
                                    dir = DIR_RIGHT;
                                    Log.d(TAG, "Right triggerd Tapping.1");
                                } else {
                                    dir = DIR_LEFT;
                                    Log.d(TAG, "Left triggerd Tapping.1");
                                }
                            } else {
                                dir = DIR_LEFT;
                                Log.d(TAG, "Left triggerd Tapping.2");
                            }
                        } else if (Float.compare(x, mStablePrevX) < 0) {
                            // Left -> Right
                            int curPosition = mCurPosition - 1;
                            int prevPosition = mCurPosition - 2;
                            float prevGap;

                            if (curPosition < 0) {
                                curPosition = (SAMPLE_SIZE - 1);
                                prevPosition = curPosition - 1;
                            } else if (prevPosition < 0) {
                                prevPosition = (SAMPLE_SIZE - 1);
                            }

                            prevGap = mXPool[prevPosition] - mXPool[curPosition];

                            if ((Float.compare(Math.abs(prevGap), REV_SENSE_RANGE) > 0)) {
                                if (Float.compare(mXPool[curPosition], mXPool[prevPosition]) > 0) {
                                    dir = DIR_LEFT;
                                    Log.d(TAG, "Left triggerd Tapping.3");
                                } else {
                                    dir = DIR_RIGHT;
                                    Log.d(TAG, "Right triggerd Tapping.2");
                                }
                            } else {
                                dir = DIR_RIGHT;
                                Log.d(TAG, "Right triggerd Tapping.3");
                            }
                        }
                    }
                }
            }

            // Stored only after the analysis, so the comparisons above see only earlier samples.
            setValues(x, y, z);

            // A tap's spike never becomes the baseline, because the baseline moves only on calm,
            // locked samples.
            if (mIsAngleLocked && dir == DIR_NONE)
                mStablePrevX = x;

            // Only a detected direction is reported.
            if (dir != DIR_NONE) {
                notifySensorData(dir);
            }
        }
    }
}
