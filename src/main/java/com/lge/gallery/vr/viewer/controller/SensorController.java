package com.lge.gallery.vr.viewer.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Turns the camera with the device: the gyroscope's turns about the screen axes are added to the
 * camera's pitch and yaw, so the sphere stays in place while the device looks around it. A device
 * without a gyroscope is left to the gestures.
 */
public class SensorController implements SensorEventListener {
    private static final float NANOS_PER_SECOND = 1e9f;

    private final SensorManager mSensorManager;
    private final Sensor mGyroscope;
    private final WindowManager mWindowManager;
    private final SphericalPositionProvider mPositionProvider;
    private final GLSurfaceView mView;

    private long mLastTimestamp;

    public SensorController(Context context, SphericalPositionProvider positionProvider,
            GLSurfaceView view) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mPositionProvider = positionProvider;
        mView = view;
    }

    public void startListening() {
        if (mGyroscope != null) {
            mLastTimestamp = 0;
            mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopListening() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long last = mLastTimestamp;
        mLastTimestamp = event.timestamp;
        if (last == 0) {
            return;
        }
        float seconds = (event.timestamp - last) / NANOS_PER_SECOND;
        // The turn rates about the device's x (right) and y (up) axes, taken to the screen's.
        float x = event.values[0];
        float y = event.values[1];
        float aboutScreenX;
        float aboutScreenY;
        switch (mWindowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                aboutScreenX = -y;
                aboutScreenY = x;
                break;
            case Surface.ROTATION_180:
                aboutScreenX = -x;
                aboutScreenY = -y;
                break;
            case Surface.ROTATION_270:
                aboutScreenX = y;
                aboutScreenY = -x;
                break;
            default:
                aboutScreenX = x;
                aboutScreenY = y;
                break;
        }
        // Looking up or to the left moves the picture down or to the right: the sphere turns the
        // other way.
        mPositionProvider.addPitch(-(float) Math.toDegrees(aboutScreenX * seconds));
        mPositionProvider.addYaw(-(float) Math.toDegrees(aboutScreenY * seconds));
        mView.requestRender();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
