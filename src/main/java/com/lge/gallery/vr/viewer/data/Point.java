/*
 * Immutable 3D coordinate that can write itself into a FloatBuffer and log its values.
 */
package com.lge.gallery.vr.viewer.data;

import android.util.Log;

import java.nio.FloatBuffer;

public class Point {
    private static final String TAG = "Point";
    public final float x;
    public final float y;
    public final float z;

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Writes x, y and z at absolute indices offset to offset+2, so the buffer's position is left
     * unchanged. The offset counts floats, not bytes.
     */
    public void fill(FloatBuffer buf, int offset) {
        buf.put(offset, x);
        buf.put(offset+1, y);
        buf.put(offset+2, z);
    }

    public void print() {
        Log.d(TAG, "x = " + x + ", y = " + y + ", z = " + z);
    }
}
