package com.lge.gallery.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.DecelerateInterpolator;

import com.lge.gallery.anim.FloatAnimation;
import com.lge.gallery.sys.ZdiSplitWindowManagerAdapter;

/**
 * Slot layout that follows a pinch: while the fingers move, subclasses rescale the slots in
 * updateScale, and when they lift, the slot width is animated to a whole column count. The layout
 * stays in scale state until that animation has ended. Only specs marked scalableLayout take the
 * gesture.
 */
public abstract class ScalableSlotLayout extends AbstractSlotLayout implements ScalableSlotProvider {
    private static final int SCALE_ANIMATION_DURATION = 300;

    protected ScaleLayoutListener mScaleLayoutListener;
    protected final ZdiSplitWindowManagerAdapter mZdiSplitWindowManagerAdapter;

    /**
     * Gesture focus in view coordinates, taken when the pinch begins.
     */
    protected int mFocusX;
    protected int mFocusY;

    private final ScaleGestureDetector mScaleDetector;
    private boolean mIsScaleState;
    private FloatAnimation mScaleAnimation;
    private int mNextSlotWidth;
    private int mHoverSubIndex = INDEX_NONE;

    public ScalableSlotLayout(Activity activity) {
        super(activity);
        mZdiSplitWindowManagerAdapter = new ZdiSplitWindowManagerAdapter(activity);
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleListener(),
                new Handler(Looper.getMainLooper()));
    }

    /**
     * Rescales the slots by ratio while calculating, or settles them on a column count once the
     * gesture has ended.
     */
    public abstract void updateScale(float ratio, boolean calculating);

    protected void beginScale(float focusX, float focusY) {
        mFocusX = Math.round(focusX);
        mFocusY = Math.round(focusY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSpec == null || !mSpec.scalableLayout) {
            return false;
        }
        return mScaleDetector.onTouchEvent(event);
    }

    @Override
    public boolean isScaleState() {
        return mIsScaleState;
    }

    protected boolean isAnimationActive() {
        return mScaleAnimation != null;
    }

    /**
     * Animates the slot width; each frame of advanceAnimation then gives the width to draw through
     * getNextSlotWidth.
     */
    protected void startAnimation(int fromSlotWidth, int toSlotWidth) {
        FloatAnimation animation = new FloatAnimation(fromSlotWidth, toSlotWidth,
                SCALE_ANIMATION_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
        mNextSlotWidth = fromSlotWidth;
        mScaleAnimation = animation;
    }

    protected int getNextSlotWidth() {
        return mNextSlotWidth;
    }

    /**
     * Returns true on every frame that gave a new width, the last one included. Scale state ends
     * on that last frame, so the width it gives is laid out as a settled layout.
     */
    @Override
    public boolean advanceAnimation(GLCanvas canvas) {
        FloatAnimation animation = mScaleAnimation;
        if (animation == null) {
            return false;
        }
        boolean more = animation.calculate(AnimationTime.get());
        mNextSlotWidth = Math.round(animation.get());
        if (!more) {
            mScaleAnimation = null;
            mIsScaleState = false;
        }
        return true;
    }

    /**
     * Stores a new column count for the given orientation in the spec, if it lies within that
     * orientation's column range.
     */
    protected void requestUpdateSlotSpec(boolean isLandscape, int unitCount) {
        SlotLayoutSpec spec = mSpec;
        if (isLandscape) {
            if (unitCount >= spec.colsLandMin && unitCount <= spec.colsLandMax) {
                spec.colsLand = unitCount;
            }
        } else {
            if (unitCount >= spec.colsPortMin && unitCount <= spec.colsPortMax) {
                spec.colsPort = unitCount;
            }
        }
    }

    protected boolean isSplitMode() {
        return mZdiSplitWindowManagerAdapter.isSplitMode();
    }

    /**
     * A split window in landscape is about as narrow as a portrait screen, so it takes the
     * portrait column range.
     */
    protected int getMinColumnsInLandscapeSplit() {
        return mSpec.colsPortMin;
    }

    protected int getMaxColumnsInLandscapeSplit() {
        return mSpec.colsPortMax;
    }

    /**
     * The widest a slot may grow: the slot width at the fewest columns for the current width.
     */
    protected int getMaxSlotWidthInLandscape() {
        int columns = Math.max(1, getMinColumns());
        return (mWidth - (columns - 1) * mSlotGap) / columns;
    }

    public int getMinColumns() {
        return isInLandscape() ? mSpec.colsLandMin : mSpec.colsPortMin;
    }

    public int getMaxColumns() {
        return isInLandscape() ? mSpec.colsLandMax : mSpec.colsPortMax;
    }

    public SlotLayoutSpec getSlotSpec() {
        return mSpec;
    }

    public int getSlotWidth() {
        return mSlotWidth;
    }

    @Override
    public void setScaleLayoutListener(ScaleLayoutListener listener) {
        mScaleLayoutListener = listener;
    }

    @Override
    protected void onUpdateVisibleSlotRange(boolean isChanged) {
        if (mScaleLayoutListener != null) {
            mScaleLayoutListener.onUpdateVisibleSlotRange();
        }
    }

    /**
     * Cover counts matter to layouts of covers only.
     */
    @Override
    public void setCoverCount(int coverCount) {
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public int getRestrictedSize() {
        return 0;
    }

    @Override
    public ScalableSlotFadeProvider getScaleFadeProvider() {
        return null;
    }

    @Override
    public int getSubSlotIndex() {
        return INDEX_NONE;
    }

    @Override
    public int getKeypadSubIndex() {
        return INDEX_NONE;
    }

    @Override
    public int getHoverSubIndex() {
        return mHoverSubIndex;
    }

    @Override
    public void setHoverSubIndex(int subIndex) {
        mHoverSubIndex = subIndex;
    }

    @Override
    public void resume() {
    }

    /**
     * A pinch cut off by a pause is dropped, so the layout comes back settled.
     */
    @Override
    public void pause() {
        mScaleAnimation = null;
        mIsScaleState = false;
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A new pinch during the settle animation takes over from the width drawn last.
            mScaleAnimation = null;
            mIsScaleState = true;
            beginScale(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            updateScale(detector.getScaleFactor(), true);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            updateScale(1f, false);
            // Nothing to settle: scale state ends now instead of after an animation.
            if (mScaleAnimation == null) {
                mIsScaleState = false;
            }
        }
    }
}
