package com.lge.gallery.anim.ease;

/**
 * An easing curve in the (time, start, change, duration) form; evaluate() applies it to an
 * animation's linear progress.
 */
public abstract class BaseEase {
    protected final float mDuration;

    public BaseEase(float duration) {
        mDuration = duration;
    }

    /**
     * The eased value at currentTime (0 to duration), from startValue to startValue +
     * changeInValue.
     */
    public abstract Float calculate(float currentTime, float startValue, float changeInValue,
            float duration);

    /**
     * The eased value for a progress from 0 to 1, running from startValue to endValue.
     */
    public float evaluate(float progress, float startValue, float endValue) {
        return calculate(progress * mDuration, startValue, endValue - startValue, mDuration);
    }
}
