/*
 * Mutable 3D vector with public x, y, z fields, plus length, squared length, in-place
 * normalization and dot product.
 */
package com.lge.gallery.vr.viewer.geometry;

public class Vertex {
    public float x;

    public float y;

    public float z;

    public Vertex(float xx, float yy, float zz) {
        x = xx;
        y = yy;
        z = zz;
    }

    /**
     * Scales to unit length in place and returns the length it had before; a zero vector is left
     * unchanged and 0 is returned.
     */
    public final float normalize() {
        float distance;
        distance = getDistance();

        if (distance != 0) {
            x /= distance;
            y /= distance;
            z /= distance;
        }

        return distance;
    }

    public final float getDistance() {
        return ((float) Math.sqrt(squre()));
    }

    public final float squre() {
        return x * x + y * y + z * z;
    }

    public final float multiply(Vertex v) {
        return x * v.x + y * v.y + z * v.z;
    }
}
