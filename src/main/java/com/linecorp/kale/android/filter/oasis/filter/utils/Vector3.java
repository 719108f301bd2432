/*
 * Mutable three-component float vector with in-place normalize and lerp, plus distance, length,
 * dot product and a helper that averages points picked by index from a flat position array.
 */
package com.linecorp.kale.android.filter.oasis.filter.utils;

public class Vector3 {
    public static final int SIZE = 3;
    /**
     * ZERO and ONE are shared instances with public fields, so calling normalize or lerp on them,
     * or assigning their fields, changes them for every user.
     */
    public static final Vector3 ZERO = new Vector3(0.0f, 0.0f, 0.0f);
    public static final Vector3 ONE = new Vector3(1.0f, 1.0f, 1.0f);

    public float x;
    public float y;
    public float z;

    public void normalize() {
        // A zero-length vector is left unchanged instead of being divided by zero.
        if(length() == 0.0f) {
            return;
        }
        // The reciprocal is taken once so each component costs one multiply; e.g. (3,4,0) has
        // length 5, len 0.2, giving (0.6,0.8,0).
        float len = 1.0f / length();
        x *= len;
        y *= len;
        z *= len;
    }

    public Vector3() {
    }

    public Vector3(float axisX, float axisY, float axisZ) {
        x = axisX;
        y = axisY;
        z = axisZ;
    }

    public Vector3(Vector3 otherVector) {
        x   = otherVector.x;
        y   = otherVector.y;
        z   = otherVector.z;
    }

    public float getDistance( Vector3 otherVector ) {
        return (float)Math.sqrt(
                (x-otherVector.x)*(x-otherVector.x) +
                        (y-otherVector.y)*(y-otherVector.y) +
                        (z-otherVector.z)*(z-otherVector.z)
        );
    }

    public float length() {
        return (float)Math.sqrt(x*x + y*y + z*z);
    }

    public float dotProduct(Vector3 otherVector) {
        return  x*otherVector.x + 0 +
                y*otherVector.y +
                z*otherVector.z;
    }

    public void lerp(Vector3 otherVector, float factor) {
        // Moves this vector toward otherVector by factor: 0 keeps it, 1 copies otherVector, 0.5
        // gives the midpoint; factor is not clamped.
        x         = x         + (otherVector.x         - x)         * factor;
        y         = y         + (otherVector.y         - y)         * factor;
        z         = z         + (otherVector.z         - z)         * factor;
    }


    /**
     * Averages the points named by indices[startIdx .. startIdx+indicesLength-1], where point i
     * sits at positions[i*3 .. i*3+2]; e.g. indices {0,2} with points (0,0,0) and (2,4,6) gives
     * (1,2,3).
     */
    public static Vector3 buildCenter(
            float[] positions, final int[] indices,
            int startIdx, int indicesLength
    ) {
        Vector3 holder = new Vector3();
        for (int i = 0; i < indicesLength; ++i) {
            int idx = indices[startIdx+i];
            holder.x += positions[idx*3 + 0];
            holder.y += positions[idx*3 + 1];
            holder.z += positions[idx*3 + 2];
        }
        // With indicesLength of zero each component becomes 0/0, which is NaN.
        holder.x /= indicesLength;
        holder.y /= indicesLength;
        holder.z /= indicesLength;
        return holder;
    }
}
