/*
 * Exponential ease-out computed as start + change·(1 − 2^(−10t/d)). That reaches only 1023/1024 of
 * the change at t = duration, so the end is pinned to start + change. A zero duration returns 0.
 */
package com.lge.gallery.anim.ease;

public class ExpoEaseOut extends BaseEase {

    public ExpoEaseOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeInValue, float duration) {
        if (Float.compare(duration, 0f) == 0) {

            return 0f;
        }

        return Float.valueOf(currentTime == duration ?
                startValue + changeInValue
                : changeInValue * ((float) -Math.pow(2, -10 * currentTime / duration) + 1f) + startValue);
    }
}
