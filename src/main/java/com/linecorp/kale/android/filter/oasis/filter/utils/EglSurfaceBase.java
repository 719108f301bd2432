/*
 * Wraps one EGLSurface handle made by the shared EglCore and routes make-current, swap and
 * presentation-time calls for it through that core. The handle starts as EGL_NO_SURFACE, a create
 * call fills it, and releaseEglSurface puts it back so a later create is allowed.
 */
package com.linecorp.kale.android.filter.oasis.filter.utils;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import unnamed.EglCore;

/**
 * One EGL surface of an EglCore: window or offscreen, made current, swapped and released here.
 */
public class EglSurfaceBase {
    protected EglCore mEglCore;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    protected EglSurfaceBase(EglCore eglCore) {
        mEglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        // A wrapper holds at most one surface, so release the current one before creating a window
        // or offscreen surface again.
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createOffscreenSurface(width, height);
    }

    public void releaseEglSurface() {
        mEglCore.release(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    /**
     * Returns whatever EglCore reports for swapping this surface's buffers.
     */
    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }
}
