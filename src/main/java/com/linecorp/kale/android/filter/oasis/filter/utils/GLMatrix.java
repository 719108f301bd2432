/*
 * Holds a transform as 16 floats in the column-major layout android.opengl.Matrix uses, built up
 * by chaining post* calls that each fill the scratch array t and fold it into m. The scratch
 * arrays are shared by every call on the instance, so concurrent calls on one matrix would
 * overwrite each other's temporaries.
 */
package com.linecorp.kale.android.filter.oasis.filter.utils;

/**
 * A 4x4 column-major GL matrix whose post* calls apply a transform after the current one
 * (m = t * m), as android.graphics.Matrix does for 2D.
 */
public class GLMatrix {
    /**
     * getM returns this same array, so writes through it change the matrix directly.
     */
    public final float[] m = new float[16];
    private final float[] t = new float[16];
    /**
     * Separate product buffer, since multiplyMM gives undefined results when its output overlaps
     * an input.
     */
    private final float[] r = new float[16];

    public GLMatrix() {
        reset();
    }

    public float[] getM() {
        return m;
    }

    public void reset() {
        android.opengl.Matrix.setIdentityM(m, 0);
    }

    public void set(GLMatrix other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /**
     * Takes a 2D affine android.graphics.Matrix into the x/y part of this matrix.
     */
    public void set(android.graphics.Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        reset();
        // Column-major: index 1 is row 1, column 0, so skew-Y goes there. The perspective terms
        // land in row 3 (indices 3, 7, 15) and translation in column 3 (indices 12, 13). The z row
        // and column stay identity.
        m[0] = v[android.graphics.Matrix.MSCALE_X];
        m[1] = v[android.graphics.Matrix.MSKEW_Y];
        m[3] = v[android.graphics.Matrix.MPERSP_0];
        m[4] = v[android.graphics.Matrix.MSKEW_X];
        m[5] = v[android.graphics.Matrix.MSCALE_Y];
        m[7] = v[android.graphics.Matrix.MPERSP_1];
        m[12] = v[android.graphics.Matrix.MTRANS_X];
        m[13] = v[android.graphics.Matrix.MTRANS_Y];
        m[15] = v[android.graphics.Matrix.MPERSP_2];
    }

    private void postMultiply() {
        // Computes r = t * m, so the new transform acts after the existing ones on points
        // multiplied on the right. The product is then copied back into m.
        android.opengl.Matrix.multiplyMM(r, 0, t, 0, m, 0);
        System.arraycopy(r, 0, m, 0, 16);
    }

    public void postConcat(GLMatrix other) {
        System.arraycopy(other.m, 0, t, 0, 16);
        postMultiply();
    }

    public void postScale(float x, float y, float z) {
        android.opengl.Matrix.setIdentityM(t, 0);
        android.opengl.Matrix.scaleM(t, 0, x, y, z);
        postMultiply();
    }

    public void postRotate(float angle, float x, float y, float z) {
        // setRotateM overwrites all of t, as frustumM does below, so unlike scale and translate no
        // identity reset is needed first.
        android.opengl.Matrix.setRotateM(t, 0, angle, x, y, z);
        postMultiply();
    }

    public void postTranslate(float x, float y, float z) {
        android.opengl.Matrix.setIdentityM(t, 0);
        android.opengl.Matrix.translateM(t, 0, x, y, z);
        postMultiply();
    }

    public void postFrustum(float left, float right, float bottom, float top, float near, float far) {
        android.opengl.Matrix.frustumM(t, 0, left, right, bottom, top, near, far);
        postMultiply();
    }
}
