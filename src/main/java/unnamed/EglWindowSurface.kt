package unnamed

import android.opengl.EGL14
import android.opengl.EGLSurface
import android.util.Log

/**
 * Wraps a single EGL surface created through an [EglCore].
 */
open class EglWindowSurface(private val mEglCore: EglCore) {

    companion object {

        private const val TAG = "oq"

    }

    private var surfaceIndex = -1
    private var mEGLSurface = EGL14.EGL_NO_SURFACE

    /**
     * Creates a window surface.
     *
     * @param surface the object the window surface is created for.
     */
    fun createWindowSurface(surface: Any) {
        // One surface per instance. A second create throws until release resets the surface.
        if (mEGLSurface !== EGL14.EGL_NO_SURFACE) {
            throw IllegalStateException("surface already created")
        }
        mEGLSurface = mEglCore.createWindowSurface(surface)
    }

    /**
     * Validity is decided by the EglCore for the current surface, including when no surface has
     * been created.
     */
    val isValid: Boolean
        get() = mEglCore.isValid(mEGLSurface)

    /**
     * Makes our EGL context and surface current.
     */
    fun makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface)
    }

    /**
     * Makes our EGL context and surface current for drawing, using the supplied surface
     * for reading.
     */
    fun makeCurrentWithRead(readSurface: EGLSurface) {
        mEglCore.makeCurrentWithRead(mEGLSurface, readSurface)
    }

    /**
     * Swaps the buffers of this surface.
     *
     * @return false on failure
     */
    fun swapBuffers(): Boolean {
        // A failure is only logged, and the caller decides what to do with the false result.
        val result = mEglCore.swapBuffers(mEGLSurface)
        if (!result) {
            Log.d(TAG, "WARNING: swapBuffers() failed")
        }
        return result
    }

    /**
     * Sends the presentation time stamp to EGL.
     *
     * @param nsecs Timestamp.
     */
    fun setPresentationTime(nsecs: Long) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs)
    }

    /**
     * Releases the EGL surface.
     */
    fun release() {
        // Resetting to EGL_NO_SURFACE lets createWindowSurface be called again on this instance.
        mEglCore.release(mEGLSurface)
        mEGLSurface = EGL14.EGL_NO_SURFACE
        surfaceIndex = -1
    }

    /** The EGL surface this wraps (EGL_NO_SURFACE before it is created or after release). */
    val eglSurface: EGLSurface
        get() = mEGLSurface
}
