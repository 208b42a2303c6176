/*
 * A back ease-out curve that overshoots start plus change before settling on it. mSpeed, 1.70158
 * by default, sets how far it overshoots.
 */
package com.lge.gallery.anim.ease;

public class BackEaseOut extends BaseEase {

    private float mSpeed;

    public BackEaseOut(float duration) {
        super(duration);
        this.mSpeed = 1.70158f;
    }

    public BackEaseOut(float duration, float speed) {
        this(duration);
        this.mSpeed = speed;
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeInValue, float duration) {
        if (Float.compare(duration, 0f) == 0) {

            return 0f;

        } else {

            // Shifts time to t/d − 1, so t = 0 gives startValue and t = duration gives startValue
            // + changeInValue. A zero duration returns 0 instead.
            currentTime = currentTime / duration - 1f;
            float speed = this.mSpeed;
            float result = changeInValue * (currentTime * currentTime * ((speed + 1f) * currentTime + speed) + 1f) + startValue;

            return result;
        }
    }
}
