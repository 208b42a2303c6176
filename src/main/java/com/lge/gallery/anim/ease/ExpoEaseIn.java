/*
 * Exponential ease-in computed as start + change·2^(10(t/d − 1)). The formula alone would give
 * change/1024 at t = 0, so that point is pinned to start. A zero duration returns 0.
 */
package com.lge.gallery.anim.ease;

public class ExpoEaseIn extends BaseEase {

    public ExpoEaseIn(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeInValue, float duration) {
        if (Float.compare(duration, 0f) == 0) {

            return 0f;
        }

        return Float.valueOf(currentTime != 0f ?
                changeInValue * (float) Math.pow(2, 10 * (currentTime / duration - 1f)) + startValue
                : startValue);
    }
}
