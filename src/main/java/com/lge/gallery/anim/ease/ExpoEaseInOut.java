/*
 * Exponential ease-in-out whose endpoints are pinned exactly to start and to start + change. A
 * zero duration returns 0.
 */
package com.lge.gallery.anim.ease;

public class ExpoEaseInOut extends BaseEase {

    public ExpoEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public Float calculate(float currentTime, float startValue, float changeInValue, float duration) {
        if (Float.compare(duration, 0f) == 0) {

            return 0f;

        } else if (Float.compare(currentTime, 0f) == 0) {

            return startValue;

        } else if (Float.compare(currentTime, duration) == 0) {

            return startValue + changeInValue;

        } else {

            // Time is rescaled so the first half runs from 0 to 1 and the second from 1 to 2. At
            // the midpoint the second branch gives start + change/2.
            currentTime = currentTime / (duration / 2f);

            if (Float.compare(currentTime, 1f) < 0) {

                return Float.valueOf(changeInValue / 2f * (float) Math.pow(2, 10 * (currentTime - 1f)) + startValue);
            }

            return Float.valueOf(changeInValue / 2f * ((float) -Math.pow(2, -10 * (currentTime - 1f)) + 2f) + startValue);
        }
    }
}
