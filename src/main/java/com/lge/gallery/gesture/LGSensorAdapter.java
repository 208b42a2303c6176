/*
 * Resolves vendor sensor type and tap-direction constants from android.hardware.LGSensor by
 * reflection when the class loads, falling back to built-in defaults, and maps this class's
 * SENSOR_TYPE codes to a SensorManager default sensor.
 */
package com.lge.gallery.gesture;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

public final class LGSensorAdapter {
	/**
	 * Package-private values fixed once by the static block and read by getDefaultSensor.
	 */
	static int LG_SENSOR_TYPE_TAP;
	static int LG_SENSOR_TYPE_TILT;
	static int TAP_LEFT;
	static int TAP_RIGHT;
	static int TAP_TOP;
	static int TAP_BOTTOM;

	private static final String TAG = "LGSensorAdapter";

	public static final int SENSOR_TYPE_NONE = 0;
	public static final int SENSOR_TYPE_TAP = 1;
	public static final int SENSOR_TYPE_PANNING = 2;

	private static final int SENSOR_TYPE_TAP_DEF_VAL = 22;
	private static final int SENSOR_TYPE_TILT_DEF_VAL = 21;
	private static final int SENSOR_TAP_DIR_LEFT_DEF_VAL = 1;
	private static final int SENSOR_TAP_DIR_RIGHT_DEF_VAL = 2;
	private static final int SENSOR_TAP_DIR_TOP_DEF_VAL = 3;
	private static final int SENSOR_TAP_DIR_BOTTOM_DEF_VAL = 4;

	private static final String SENSOR_CLS_NAME = "android.hardware.LGSensor";
	private static final String SENSOR_TYPE_TAP_NAME = "TYPE_SENSOR_LGE_GESTURE_TAP";
	private static final String SENSOR_TYPE_TILT_NAME = "TYPE_SENSOR_LGE_GESTURE_TILT";

	private static final String SENSOR_TAP_DIR_LEFT = "TAP_LEFT";
	private static final String SENSOR_TAP_DIR_RIGHT = "TAP_RIGHT";
	private static final String SENSOR_TAP_DIR_TOP = "TAP_TOP";
	private static final String SENSOR_TAP_DIR_BOTTOM = "TAP_BOTTOM";

	// Read sensor values by reflection; values not read keep their defaults.
	static {
		int tap = SENSOR_TYPE_TAP_DEF_VAL;
		int tilt = SENSOR_TYPE_TILT_DEF_VAL;
		int left = SENSOR_TAP_DIR_LEFT_DEF_VAL;
		int right = SENSOR_TAP_DIR_RIGHT_DEF_VAL;
		int top = SENSOR_TAP_DIR_TOP_DEF_VAL;
		int bottom = SENSOR_TAP_DIR_BOTTOM_DEF_VAL;
		// Fields are read in order, so a failure part-way keeps what was read before it: if the
		// tilt field is missing, the tap value is kept while tilt and all four directions stay at
		// default.
		try {
			Class<?> senCls = Class.forName(SENSOR_CLS_NAME);
			tap = senCls.getDeclaredField(SENSOR_TYPE_TAP_NAME).getInt(null);
			tilt = senCls.getDeclaredField(SENSOR_TYPE_TILT_NAME).getInt(null);
			// Direction fields are read as floats and truncated, e.g. 2.9f becomes 2.
			left = (int) senCls.getDeclaredField(SENSOR_TAP_DIR_LEFT).getFloat(null);
			right = (int) senCls.getDeclaredField(SENSOR_TAP_DIR_RIGHT).getFloat(null);
			top = (int) senCls.getDeclaredField(SENSOR_TAP_DIR_TOP).getFloat(null);
			bottom = (int) senCls.getDeclaredField(SENSOR_TAP_DIR_BOTTOM).getFloat(null);
		} catch (Exception e) {
			Log.d(TAG, "Failed to initialize sensor valuses.", e);
		} finally {
			LG_SENSOR_TYPE_TAP = tap;
			LG_SENSOR_TYPE_TILT = tilt;
			TAP_LEFT = left;
			TAP_RIGHT = right;
			TAP_TOP = top;
			TAP_BOTTOM = bottom;
		}
	}

	/**
	 * A null manager, SENSOR_TYPE_NONE or an unknown code returns null; the result is also null
	 * when the device has no default sensor of that type.
	 */
	public static Sensor getDefaultSensor(SensorManager sman, int sensorType) {

		if (sman == null) {
			return null;
		}

		Sensor sensor = null;

		switch (sensorType) {
		case SENSOR_TYPE_TAP:
			sensor = sman.getDefaultSensor(LG_SENSOR_TYPE_TAP);
			break;
		case SENSOR_TYPE_PANNING:
			sensor = sman.getDefaultSensor(LG_SENSOR_TYPE_TILT);
			break;
		}

		return sensor;
	}
}
