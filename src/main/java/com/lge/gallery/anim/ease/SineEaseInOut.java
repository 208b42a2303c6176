/*
 * Sine ease-in-out computed as start − change/2·(cos(πt/d) − 1). t = 0 gives start, half the
 * duration gives start + change/2, and the full duration gives start + change. A zero duration
 * returns 0.
 */
package com.lge.gallery.anim.ease;

public class SineEaseInOut extends BaseEase {

    public SineEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeInValue,
                           float duration) {
        if (Float.compare(duration, 0) == 0) {

            return 0f;
        }

        return Float.valueOf(-changeInValue / 2 * ((float) Math.cos(Math.PI * currentTime / duration) - 1f) + startValue);
    }
}
