/*
 * Linear interpolation start + change·t/d, so half the duration gives half the change. A zero
 * duration returns 0.
 */
package com.lge.gallery.anim.ease;

public class Linear extends BaseEase {

    public Linear(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeInValue, float duration) {
        if (Float.compare(duration, 0f) == 0) {

            return 0f;
        }

        return Float.valueOf(changeInValue * currentTime / duration + startValue);
    }
}
