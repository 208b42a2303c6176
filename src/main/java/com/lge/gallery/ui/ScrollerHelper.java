package com.lge.gallery.ui;

import android.content.Context;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.lge.gallery.common.Utils;

/**
 * A scroll position along one axis, moved by drags, flings and animated scrolls.
 */
public class ScrollerHelper {
    private final OverScroller mScroller;
    private final int mOverflingDistance;
    private boolean mOverflingEnabled;

    public ScrollerHelper(Context context) {
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mOverflingDistance = configuration.getScaledOverflingDistance();
    }

    /**
     * Lets a fling run past the ends by the platform's overfling distance and spring back.
     */
    public void setOverfling(boolean enabled) {
        mOverflingEnabled = enabled;
    }

    /**
     * Moves the position to its place at the current animation time; true while it still moves.
     */
    public boolean advanceAnimation(long currentTimeMillis) {
        return mScroller.computeScrollOffset();
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void forceFinished() {
        mScroller.forceFinished(true);
    }

    public int getPosition() {
        return mScroller.getCurrX();
    }

    public float getCurrVelocity() {
        return mScroller.getCurrVelocity();
    }

    /**
     * Jumps to the position, stopping any movement.
     */
    public void setPosition(int position) {
        mScroller.startScroll(position, 0, 0, 0, 0);
        mScroller.abortAnimation();
    }

    public void fling(int velocity, int min, int max) {
        int currX = getPosition();
        mScroller.fling(currX, 0, velocity, 0, min, max, 0, 0,
                mOverflingEnabled ? mOverflingDistance : 0, 0);
    }

    /**
     * Moves the position by distance from where it is heading, kept within min and max. Returns
     * the part of the distance that went past them.
     */
    public int startScroll(int distance, int min, int max) {
        int currPosition = mScroller.getCurrX();
        int finalPosition = mScroller.isFinished() ? currPosition : mScroller.getFinalX();
        int newPosition = Utils.clamp(finalPosition + distance, min, max);
        if (newPosition != currPosition) {
            mScroller.startScroll(currPosition, 0, newPosition - currPosition, 0, 0);
        }
        return finalPosition + distance - newPosition;
    }

    /**
     * Scrolls to the position with the platform's default scroll animation.
     */
    public void scrollTo(int position) {
        int currPosition = mScroller.getCurrX();
        mScroller.startScroll(currPosition, 0, position - currPosition, 0);
    }
}
