package com.linecorp.kale.android.filter.oasis.filter.utils;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import unnamed.EglCore;

/**
 * Recordable EGL window surface.
 * <p/>
 * It's good practice to explicitly release() the surface, preferably from a "finally" block.
 */
public class WindowSurface extends EglSurfaceBase {
    /**
     * Stays null for the SurfaceTexture and offscreen constructors. It is also cleared by
     * release().
     */
    private Surface mSurface;
    private boolean mReleaseSurface;


    /**
     * Associates an EGL surface with the native window surface.
     * <p/>
     * Set releaseSurface to true if you want the Surface to be released when release() is
     * called.
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    /**
     * Only works for surfaces built from a Surface. The other constructors and release() leave
     * mSurface null, so this throws.
     */
    public void recreate(EglCore newEglCore) {
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        // The core is replaced before createWindowSurface so that the new EGL surface belongs to
        // newEglCore.
        mEglCore = newEglCore;          // switch to new context
        createWindowSurface(mSurface);  // create new surface
    }

    /**
     * Associates an EGL surface with the SurfaceTexture.
     */
    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }


    /**
     * Offscreen surface of the given size with no native window behind it, so recreate() is not
     * available.
     */
    public WindowSurface(EglCore eglCor, int width, int height) {
        super(eglCor);
        createOffscreenSurface(width, height);
    }

    /**
     * Releases any resources associated with the EGL surface (and, if configured to do so,
     * with the Surface as well).
     */
    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            // Cleared so that a repeated release() never releases the Surface a second time.
            mSurface = null;
        }
    }
}
