/*
 * Every update overload returns the new value, so a caller writes field = helper.update(field,
 * value); the flag only ever turns on, so isUpdated tells whether any call since construction saw
 * a difference.
 */
package com.lge.gallery.util;

import com.lge.gallery.common.Utils;

/**
 * Applies new field values read from a cursor and remembers whether any of them differed.
 */
public class UpdateHelper {
    private boolean mUpdated = false;

    public int update(int original, int update) {
        if (original != update) {
            mUpdated = true;
        }
        return update;
    }

    public long update(long original, long update) {
        if (original != update) {
            mUpdated = true;
        }
        return update;
    }

    public double update(double original, double update) {
        // Double.compare counts NaN equal to NaN and 0.0 unequal to -0.0, unlike ==.
        if (Double.compare(original, update) != 0) {
            mUpdated = true;
        }
        return update;
    }

    public <T> T update(T original, T update) {
        if (!Utils.equals(original, update)) {
            mUpdated = true;
        }
        return update;
    }

    public boolean isUpdated() {
        return mUpdated;
    }
}
