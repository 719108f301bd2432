package com.linecorp.kale.android.filter.oasis.filter.utils;

/**
 * Mutable 2-component float vector kept in an array, so that an android.graphics.Matrix can map it
 * in place with mapPoints(v).
 */
public class Vector2 {
    public final float[] v = new float[2];

    public Vector2() {
    }

    public Vector2(float x, float y) {
        set(x, y);
    }

    public Vector2(Vector2 other) {
        set(other.v[0], other.v[1]);
    }

    public void set(float x, float y) {
        v[0] = x;
        v[1] = y;
    }

    public float getX() {
        return v[0];
    }

    public float getY() {
        return v[1];
    }

    @Override
    public String toString() {
        return "(" + v[0] + ", " + v[1] + ")";
    }
}
