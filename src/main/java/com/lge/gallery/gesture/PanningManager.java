/*
 * Turns accelerometer tilt into panning offsets sent to a PanningEventListener while panning mode
 * is on. startPanningMode creates two range trackers, registers the sensor listener, locks screen
 * orientation to the current rotation and vibrates. The first sensor event after that stores base
 * x, y and z. Later events are rotated to display axes, measured against the base in
 * getDinamicBaseValues and shaped in generatePanningValues. finishPanningMode unregisters,
 * restores orientation and clears the base flags and trackers, so start and finish must alternate
 * for each session to capture a fresh base.
 */
package com.lge.gallery.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lge.gallery.appinterface.GalleryApp;
import com.lge.gallery.sys.ScreenRotationManager;

import java.util.ArrayList;

/**
 * Panning manager.
 * Make a view to move according to certain value of sensor.
 */
public class PanningManager
{
    private static final float BOUND = 0.5f;                // Value where moving from center is begun.
    private static final float MAX_BOUND = 5.0f;            // Value where moving maximum is begun.
    /**
     * The clamped offset is squared and multiplied by this, so output magnitude runs from 0 to 50
     * (5 × 5 × 2).
     */
    private static final float PANNING_UNIT = 2.0f;         // The unit of panning value.
	public static final boolean GESTURE_PANNING = true;

    private static final boolean USE_DINAMIC_BASE = true;   // If true, use dinamic base values.
    private static final boolean PREVENT_ORIENTATION_CHANGE = true; // If true, setRequestedOrientation is called in panning mode.

    private Activity mActivity=null;                        // Owner activity

	private Vibrator mVibrator = null;

    private float mBasePanningX = 0.0f;                     // base for x coordinate which is equated with x-axis of sensor value.
    private float mBasePanningY = 0.0f;                     // base for y coordinate which is equated with y-axis of sensor value.
    /**
     * Only its sign is used, by isReverse.
     */
    private float mBasePanningZ = 0.0f;

    /**
     * Last offsets sent to the listener; the base-capturing event does not recompute them, so it
     * repeats the previous values (0 on a new instance).
     */
    private float mPanningX = 0.0f;
    private float mPanningY = 0.0f;
    private WindowManager wManager = null;
    private Display mDisplay = null;
    private boolean isInPanningMode = false;
    /**
     * Saved only when the rotation manager is active, and restored under the same condition.
     */
    private int mScreenOrientation;

    private boolean isBaseXSet = false;
    private boolean isBaseYSet = false;

    private SensorManager sManager = null;
    private Sensor sensor = null;
    private myPanningListener pListener = new myPanningListener();
    private PanningEventListener panningListener = null;
    /**
     * Tracker index 0 holds x and index 1 holds y; z has no tracker.
     */
    private static final int NUM_RANGEDATA = 2;
    private ArrayList<RangeData> mRange = new ArrayList<RangeData>();


    /**
     * Running extremes seeded at 0, so the minimum never rises above 0 and the maximum never falls
     * below it; e.g. values 3, 5, 2 leave max 5 and min 0.
     */
    private class RangeData
    {
        public RangeData()
        {
            mMaxValue = 0.0f;
            mMinValue = 0.0f;
        }

        public void setValue(float value)
        {
            if(Float.compare(mMaxValue, value) < 0) {
                mMaxValue = value;
            }
            if(Float.compare(mMinValue, value) > 0) {
                mMinValue = value;
            }
        }

        public float getMinValue() {
            return mMinValue;
        }
        public float getMaxValue() {
            return mMaxValue;
        }

        public float mMaxValue = 0f;
        public float mMinValue = 0f;
    }

    private class CoordinateData
    {
        public float x;
        public float y;
        public float z;
    }
    public boolean isInPanningMode()
    {
        return isInPanningMode;
    }
    /**
     * If the device has no accelerometer the sensor stays null and startPanningMode skips listener
     * registration.
     */
    public PanningManager (Activity _a, PanningEventListener _listener)
    {
        mActivity = _a;

	    sManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);

	    if(sensor == null) {
	    	sensor = sManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    }

	    wManager = (WindowManager) _a.getSystemService(Context.WINDOW_SERVICE);
      	if (wManager != null) {
    		mDisplay = wManager.getDefaultDisplay();
    	}

		mVibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);

		this.panningListener = _listener;
    }
    public void startPanningMode()
    {
    	if(PREVENT_ORIENTATION_CHANGE) {
	        Activity activity = mActivity;
	    	if(USE_DINAMIC_BASE) {
	            // finishPanningMode clears this list, so starts and finishes must alternate for
	            // indexes 0 and 1 to begin from fresh extremes.
	            for(int i=0; i<NUM_RANGEDATA; i++) {
	                mRange.add(new RangeData());
	            }
	        }

	    	if((sensor != null) && (pListener != null)) {
	    		sManager.registerListener(pListener, sensor, SensorManager.SENSOR_DELAY_UI);
	    	}
	    	
	    	// Save the requested orientation if the rotation manager is active.
	    	GalleryApp app = (GalleryApp) mActivity.getApplication();
	    	ScreenRotationManager srmanager = app.getScreenRotationManager();
	    	if ((srmanager != null) && (srmanager.isActivated())) {
	    		mScreenOrientation = activity.getRequestedOrientation();
	    	}
	    	// Lock the orientation to the current display rotation.
	    	switch (mDisplay.getRotation()) {
	    	case Surface.ROTATION_90:
	    		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    		break;
	    	case Surface.ROTATION_180:
	    		activity.setRequestedOrientation(ScreenRotationManager.SCREEN_ORIENTATION_REVERSE_PORTRAIT_LOCKED);
	    		break;
	    	case Surface.ROTATION_270:
	    		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	    		break;
	    	// ROTATION_0 and any other value lock portrait.
	    	default:
	    		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    		break;
	    	}
	        mVibrator.vibrate(100);
    	}

        // Events arriving before this line still capture the base, but adjustSensorData forwards
        // nothing until the flag is true.
        isInPanningMode = true;
    }
    public void finishPanningMode() {
    	// Cleared first, so an event delivered while unregistering is no longer forwarded.
    	isInPanningMode = false;
    	if(PREVENT_ORIENTATION_CHANGE) {
	    	if((sManager != null) && (sensor!=null) && (pListener != null)) {
	    		sManager.unregisterListener(pListener, sensor);
	    	}
	
	    	// Restore the requested orientation.
	    	GalleryApp app = (GalleryApp) mActivity.getApplication();
	    	ScreenRotationManager srmanager = app.getScreenRotationManager();
	    	if ((srmanager != null) && (srmanager.isActivated())) {
	    		mActivity.setRequestedOrientation(mScreenOrientation);
	    	} else {
	    		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    	}
	
	    	// Resetting both flags makes the first event of the next session capture a new base.
	    	isBaseXSet = false;
	    	isBaseYSet = false;
	        mRange.clear();
    	}
    }
    private class myPanningListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            /* Sensor data is not affected by display rotation,
             * so adjust x and y axis to display rotation.
             */
            if (mDisplay != null) {
                // E.g. at ROTATION_90 raw values (3, 1) become x = -1, y = 3; ROTATION_0 keeps the
                // raw values.
                switch (mDisplay.getRotation()) {
                case Surface.ROTATION_90:
                    x = -event.values[1];
                    y = event.values[0];
                    break;
                case Surface.ROTATION_180:
                    x = -event.values[0];
                    y = -event.values[1];
                    break;
                case Surface.ROTATION_270:
                    x = event.values[1];
                    y = -event.values[0];
                    break;
                default:
                }
            }
            adjustSensorData(x, y, z);
        }
    }
    /**
     * True when z has left the sign of the base z; a base of exactly 0 counts as both signs, so
     * any non-zero z is a reversal. E.g. base 9.8 with z -0.5 gives true.
     */
    private boolean isReverse(float z) {
        return ((Float.compare(mBasePanningZ, 0.0f) >= 0) && (Float.compare(z, 0.0f) < 0)) ||
        ((Float.compare(mBasePanningZ, 0.0f) <= 0) && (Float.compare(z, 0.0f) > 0));
    }
    /**
     * Offsets within ±0.5 give 0; beyond that the excess is clamped to 5, squared and doubled. X
     * keeps the input's sign and Y takes the opposite one: x 1.5 gives 2, x -1.5 gives -2, x 7
     * gives 50, y 1.5 gives -2.
     */
    private void generatePanningValues(float orgX, float orgY)
    {
        if(orgX > BOUND) {
            mPanningX = orgX - BOUND;

            if(mPanningX > MAX_BOUND) {
                mPanningX = MAX_BOUND;
            }
            mPanningX *= (mPanningX * PANNING_UNIT);
        } else if(orgX < -BOUND) {
            mPanningX = orgX + BOUND;
            if(mPanningX < -MAX_BOUND) {
                mPanningX = -MAX_BOUND;
            }
            mPanningX *= (mPanningX * PANNING_UNIT);
            mPanningX = -mPanningX;
        } else {
            mPanningX = 0.0f;
        }

        if(orgY > BOUND) {
            mPanningY = orgY - BOUND;
            mPanningY = -mPanningY;
            if(mPanningY < -MAX_BOUND) {
                mPanningY = -MAX_BOUND;
            }
            mPanningY *= (mPanningY * PANNING_UNIT);
            mPanningY = -mPanningY;
        } else if(orgY < -BOUND) {
            mPanningY = orgY + BOUND;
            mPanningY = -mPanningY;
            if(mPanningY > MAX_BOUND) {
                mPanningY = MAX_BOUND;
            }
            mPanningY *= (mPanningY * PANNING_UNIT);
        } else {
            mPanningY = 0.0f;
        }
    }
    /**
     * Records x and y in the trackers and returns offsets from the base; returns null when fewer
     * than two trackers exist, e.g. after finishPanningMode cleared them, and the caller then
     * drops the event.
     */
    private CoordinateData getDinamicBaseValues(float origX, float origY, float origZ) {
        CoordinateData data = new CoordinateData();

        float tmpOrig[] = {origX, origY, origZ};
        for(int i=0; i<NUM_RANGEDATA; i++) {
            try {
                mRange.get(i).setValue(tmpOrig[i]);
            } catch(IndexOutOfBoundsException e) {
                return null;
            }
        }
        float tmpX = origX;
        float tmpY = origY;

        // When z has changed sign from the base, y is mirrored around its recorded extreme on the
        // base's side: with base y ≥ 0 and max 6, a y of 4 becomes 8; a negative base uses the
        // minimum the same way.
        if(isReverse(origZ)) {
            if(Float.compare(mBasePanningY, 0.0f) >= 0) {
                float maxY = mRange.get(1).getMaxValue();
                if(Float.compare(maxY, tmpY) > 0) {
                    tmpY = (2 * maxY) - tmpY;
                }
            } else {
                float maxY = mRange.get(1).getMinValue();
                if(Float.compare(maxY, tmpY) < 0) {
                    tmpY = (2 * maxY) - tmpY;
                }
            }
        }
        data.x = (tmpX - mBasePanningX);
        data.y = (tmpY - mBasePanningY);

        return data;
    }
    /**
     * The first event of a session only stores the base; each later event produces new offsets.
     */
    private void adjustSensorData(float orgX, float orgY, float orgZ)
    {
        /**
         * Compensation the effect of gravity.
         */
        // If it is first time, set base values.
        if(!isBaseXSet && !isBaseYSet) {
            isBaseXSet = true;
            isBaseYSet = true;

            mBasePanningX = orgX;
            mBasePanningY = orgY;
            mBasePanningZ = orgZ;
        } else {
            CoordinateData data = getDinamicBaseValues(orgX, orgY, orgZ);
            if(data == null) {
                return;
            }
            generatePanningValues(data.x, data.y);
        }
        // Offsets reach the listener only in panning mode, and z is always sent as 0.
        if(panningListener != null && isInPanningMode) {
            panningListener.onChanged(mPanningX, mPanningY, 0);
        }
    }
    public interface PanningEventListener {
         void onChanged(float x, float y, float z);
    }
}
