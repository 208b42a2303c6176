package com.lge.gallery.vr.viewer.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.lge.gallery.vr.viewer.controller.SphericalPositionProvider;

/**
 * The GL ES 2 surface of the 360 viewer, which turns the camera with the gestures on it: a drag
 * turns the sphere with the finger, a fling keeps it turning for a while, a pinch zooms and a
 * double tap zooms in or out at once.
 */
public class GestureHandlerView extends GLSurfaceView {
    private final SphericalPositionProvider mPositionProvider;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public GestureHandlerView(Context context, SphericalPositionProvider positionProvider) {
        super(context);
        mPositionProvider = positionProvider;
        setEGLContextClientVersion(2);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops the turning left by a fling.
            mPositionProvider.stopLazyComputation();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // A drag over the height of the view turns the sphere by the field of view.
            mPositionProvider.computeRotate(distanceX, distanceY, getHeight());
            requestRender();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            mPositionProvider.computeRotateLazy(velocityX, velocityY);
            requestRender();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mPositionProvider.computeDistanceLazy(SystemClock.uptimeMillis());
            requestRender();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Spreading the fingers brings the sphere closer.
            mPositionProvider.computeDistance(detector.getPreviousSpan()
                    - detector.getCurrentSpan());
            requestRender();
            return true;
        }
    }
}
