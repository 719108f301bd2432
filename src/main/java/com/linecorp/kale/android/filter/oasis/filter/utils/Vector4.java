/*
 * Mutable four-component float vector kept in the array v, with in-place normalize and lerp plus
 * length and dot product.
 */
package com.linecorp.kale.android.filter.oasis.filter.utils;

public class Vector4 {
    public static final int SIZE = 4;
    /**
     * Each instance allocates its own array; the copy constructor copies the values rather than
     * sharing the array.
     */
    public float[] v = new float[]{ 0.0f, 0.0f, 0.0f, 0.0f };

    public void normalize() {
        // A zero-length vector is left unchanged, avoiding a division by zero.
        if(length() == 0.0f) {
            return;
        }
        float len = 1.0f / length();
        v[0] *= len;
        v[1] *= len;
        v[2] *= len;
        v[3] *= len;
    }

    public Vector4() {
    }

    public Vector4(float axisX, float axisY, float axisZ, float axisW) {
        v[0] = axisX;
        v[1] = axisY;
        v[2] = axisZ;
        v[3] = axisW;
    }

    public Vector4(Vector4 otherVector) {
        v[0] = otherVector.v[0];
        v[1] = otherVector.v[1];
        v[2] = otherVector.v[2];
        v[3] = otherVector.v[3];
    }

    public float length()
    {
        return (float)Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2] + v[3]*v[3]);
    }

    public float dotProduct(Vector4 otherVector)
    {
        float dot = 0f;
        for(int i = 0; i < 4; i++)
        {
            dot += v[i] * otherVector.v[i];
        }
        return dot;
    }

    public void lerp(Vector4 otherVector, float factor) {
        // Per component v + (other - v) * factor: 0 keeps the value, 1 copies the other vector,
        // and factor is not clamped.
        for( int i = 0; i < 4; i++ ) {
            v[i]      = v[i]         + (otherVector.v[i]         - v[i])         * factor;
        }
    }
}
