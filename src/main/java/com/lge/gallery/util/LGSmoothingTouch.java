/*
 * Smooths drag and pinch-zoom input for a GLSurfaceView by running positions and scale through
 * TouchFilter instances held in static fields shared by every caller. onTouchEvent starts and ends
 * drags, onScroll and onScale swap raw deltas for filtered ones, and onDrawFrame re-arms
 * mNeedOnScroll so at most one filtered step runs per drawn frame. During a gesture the view
 * renders continuously, and the mode saved at ACTION_DOWN is restored afterwards.
 */
package com.lge.gallery.util;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class LGSmoothingTouch {

    public static final boolean ENABLE_GALLERY_TOUCH_IMPROVEMENT = true;
    public static int mStopCountAtZooming = 0;

    public static boolean mIsRendringMode = false;
    public static boolean mIsFirstRendering = false;
    public static boolean mIsEndRendering = false;

    public static boolean mEnableSmoothZooming = false;
    public static boolean mEnableSmoothDragging = false;

    public static float mX, mY;
    public static TouchFilter mXFilter, mYFilter;
    public static int mOriginalRenderMode;

    public static boolean mNeedOnScroll = true;
    public static float mDx, mDy;
    public static boolean mEnableScale;
    public static float mScale;
    public static float mScaleRaw, mScaleFiltered;
    public static TouchFilter mScaleFilter;

    /**
     * While a smooth drag or zoom is active, this allows the next filtered step and returns 0 in
     * place of finishTime; otherwise finishTime is returned unchanged.
     */
    public static long onDrawFrame(long finishTime) {
        if (mEnableSmoothDragging || mEnableSmoothZooming) {
            mNeedOnScroll = true;
            finishTime = 0;
        }
        return finishTime;
    }

    /**
     * ACTION_DOWN creates the filters on first use, seeds the position filters and saves the
     * render mode. A one-pointer ACTION_MOVE filters the point only before rendering mode starts.
     * Any other event during a drag finishes the filters. The render-mode flags are applied after
     * these branches.
     */
    public static void onTouchEvent(MotionEvent event, GLSurfaceView view) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mXFilter == null) {
                mXFilter = new TouchFilter();
                mYFilter = new TouchFilter();
                mScaleFilter = new TouchFilter();
                mScaleFilter.mLowFilterOrderMode = true;
            }

            mX = event.getX();
            mY = event.getY();

            mXFilter.initAndFiltering(mX);
            mYFilter.initAndFiltering(mY);

            mEnableSmoothDragging = true;
            mIsRendringMode = false;
            mIsFirstRendering = false;
            mIsEndRendering = false;
            mOriginalRenderMode = view.getRenderMode();
        } else if (mEnableSmoothDragging && event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_MOVE) {
            mX = event.getX();
            mY = event.getY();
            if (!mIsRendringMode) {
                mXFilter.filtering(mX, Float.MAX_VALUE);
                mYFilter.filtering(mY, Float.MAX_VALUE);
            }
        } else if (mEnableSmoothDragging) {
            mXFilter.finish();
            mYFilter.finish();
            mIsEndRendering = true;
            mEnableSmoothDragging = false;
        }

        if (mIsFirstRendering) {
            view.setRenderMode(android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            mNeedOnScroll = true;
            mIsFirstRendering = false;
        }

        if (mIsEndRendering) {
            view.setRenderMode(mOriginalRenderMode);
            mNeedOnScroll = true;
            mIsEndRendering = false;
        }

    }

    /**
     * Returns true to make the caller skip this scroll when no frame has been drawn since the last
     * step. Otherwise mDx and mDy become previous minus current filter output, e.g. 100 then 94
     * gives 6.
     */
    public static boolean onScroll(float dx, float dy) {
        mDx = dx;
        mDy = dy;

        if (mEnableSmoothDragging) {
            if (!mIsRendringMode) {
                mIsRendringMode = true;
                mIsFirstRendering = true;
            }

            if (!mNeedOnScroll) {
                return true;
            } else {
                mXFilter.filtering(mX, mY - mYFilter.inputRaw[1]);
                mYFilter.filtering(mY, mXFilter.inputRaw[0] - mXFilter.inputRaw[2]);

                mDx = mXFilter.getOutputPrev() - mXFilter.getOutput();
                mDy = mYFilter.getOutputPrev() - mYFilter.getOutput();

                mNeedOnScroll = false;

                return false;
            }
        }

        return false;
    }

    /**
     * mScaleRaw multiplies in each factor, so 1.0, then 1.1 twice, gives 1.21. mScale becomes the
     * new filtered scale over the last one, e.g. 1.21 over 1.1 gives 1.1. Returns true whenever
     * zooming is active, even when no step was taken.
     */
    public static boolean onScale(float scale, ScaleGestureDetector scaleGestureDetector) {
        mEnableScale = false;
        if (mEnableSmoothZooming) {
            mScaleRaw = mScaleRaw * scale;
            if (mNeedOnScroll) {
                float x = scaleGestureDetector.getFocusX();
                float y = scaleGestureDetector.getFocusY();
                mXFilter.filtering(x, y - mYFilter.inputRaw[1]);
                mYFilter.filtering(y, mXFilter.inputRaw[0] - mXFilter.inputRaw[2]);
                mScaleFilter.filtering(mScaleRaw, 0f);
                float scaleFactor = mScaleFilter.getOutput();
                float scaleSpeed = scaleFactor / mScaleFiltered;
                mScaleFiltered = scaleFactor;
                mX = mXFilter.getOutput();
                mY = mYFilter.getOutput();
                mScale = scaleSpeed;
                mEnableScale = true;
                mNeedOnScroll = false;
            }
            return true;
        }

        return false;
    }

    /**
     * Uses the filters created on ACTION_DOWN, so a touch-down must have reached onTouchEvent
     * first.
     */
    public static void onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        mEnableSmoothZooming = true;
        mIsFirstRendering = true;
        mNeedOnScroll = true;

        mXFilter.initAndFiltering(scaleGestureDetector.getFocusX());
        mYFilter.initAndFiltering(scaleGestureDetector.getFocusY());
        mScaleFilter.initAndFiltering(scaleGestureDetector.getScaleFactor());
        mScaleRaw = scaleGestureDetector.getScaleFactor();
        mScaleFiltered = scaleGestureDetector.getScaleFactor();

        mStopCountAtZooming = 0;
    }

    /**
     * Finishes all three filters and flags the render mode to be restored on the next
     * onTouchEvent.
     */
    public static void onScaleEnd() {
        mEnableSmoothZooming = false;
        mIsEndRendering = true;
        mXFilter.finish();
        mYFilter.finish();
        mScaleFilter.finish();
    }

}
