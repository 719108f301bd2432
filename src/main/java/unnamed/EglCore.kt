/*
 * Sets up one EGL display and rendering context at construction and hands out window and pbuffer
 * surfaces made with that context's config. The init block gets and initializes the default
 * display. With FLAG_TRY_GLES3 it first tries a GLES 3 config and context, else or on failure it
 * builds a GLES 2 one, and glVersion records which was made. Callers make a surface current before
 * drawing, then swap or set a presentation time on it. They destroy each surface with
 * release(surface) before release() tears down the context and display.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder

/**
 * One EGL display and context (GLES 3 when asked and available, else GLES 2), optionally shared
 * with sharedContext, and the surfaces made from it.
 */
class EglCore @JvmOverloads constructor(sharedContext: EGLContext? = null, flags: Int = 0) {

    companion object {
        private const val TAG = "EglCore"

        /** The surface will feed a video encoder. */
        const val FLAG_RECORDABLE = 0x01

        /** Ask for GLES 3, falling back to GLES 2. */
        const val FLAG_TRY_GLES3 = 0x02

        /**
         * The EGL_ANDROID_recordable attribute, which EGL14 does not define, so its value is
         * spelled out here.
         */
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }

    var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
        private set
    var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
        private set
    /**
     * Null until init picks a config. Both surface factories reuse it, so every surface matches
     * the context; release() clears it.
     */
    private var eglConfig: EGLConfig? = null
    /**
     * -1 before init finishes, then 3 or 2 after the first successful context creation.
     */
    var glVersion = -1
        private set

    init {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (eglDisplay === EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("unable to get EGL14 display")
        }
        // eglInitialize writes the major version at offset 0 and the minor at offset 1 of this one
        // array.
        val version = IntArray(2)
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = EGL14.EGL_NO_DISPLAY
            throw RuntimeException("unable to initialize EGL14")
        }
        // A null sharedContext becomes EGL_NO_CONTEXT, so the new context shares objects with no
        // other context.
        val shared = sharedContext ?: EGL14.EGL_NO_CONTEXT
        if (flags and FLAG_TRY_GLES3 != 0) {
            getConfig(flags, 3)?.let { config ->
                val context = EGL14.eglCreateContext(eglDisplay, config, shared, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE), 0)
                // A failed GLES 3 attempt does not throw. It leaves eglContext at EGL_NO_CONTEXT,
                // which sends the block below into the GLES 2 fallback.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    eglConfig = config
                    eglContext = context
                    glVersion = 3
                }
            }
        }
        // Example: flags = FLAG_RECORDABLE (0x01) gives 0x01 and 0x02 = 0. The GLES 3 attempt is
        // skipped, and this block builds a GLES 2 context.
        if (eglContext === EGL14.EGL_NO_CONTEXT) {
            val config = getConfig(flags, 2) ?: throw RuntimeException("Unable to find a suitable EGLConfig")
            val context = EGL14.eglCreateContext(eglDisplay, config, shared, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
            // Unlike the GLES 3 path, a failure here throws, since no further fallback exists.
            checkEglError("eglCreateContext")
            eglConfig = config
            eglContext = context
            glVersion = 2
        }
    }

    private fun getConfig(flags: Int, version: Int): EGLConfig? {
        // The ES2 bit is always requested. For version 3 the ES3 bit is ORed in, so the chosen
        // config must support both.
        var renderableType = EGL14.EGL_OPENGL_ES2_BIT
        if (version >= 3) {
            renderableType = renderableType or EGLExt.EGL_OPENGL_ES3_BIT_KHR
        }
        // Key-value pairs asking for 8 bits per red, green, blue and alpha channel.
        val attribs = mutableListOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, renderableType,
        )
        // Only with FLAG_RECORDABLE is the recordable attribute added, so configs without that
        // flag are not narrowed by it.
        if (flags and FLAG_RECORDABLE != 0) {
            attribs += listOf(EGL_RECORDABLE_ANDROID, 1)
        }
        // EGL_NONE ends the attribute list and has to be the last entry.
        attribs += EGL14.EGL_NONE
        // Room for one config only; eglChooseConfig fills it with its best match.
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // If the call succeeds but matches nothing, numConfigs is 0 and configs[0] stays null.
        // Both callers treat that the same as a false return.
        if (!EGL14.eglChooseConfig(eglDisplay, attribs.toIntArray(), 0, configs, 0, configs.size, numConfigs, 0)) {
            Log.w(TAG, "unable to find RGB8888 / $version EGLConfig")
            return null
        }
        return configs[0]
    }

    /**
     * Frees the display and context; surfaces must have been released before.
     */
    fun release() {
        // A second call skips the EGL calls, because the display was already reset to
        // EGL_NO_DISPLAY.
        if (eglDisplay !== EGL14.EGL_NO_DISPLAY) {
            // Unbinding from the thread first lets eglDestroyContext free the context instead of
            // deferring it while it is still current.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(eglDisplay)
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY
        eglContext = EGL14.EGL_NO_CONTEXT
        eglConfig = null
    }

    /**
     * Destroys one surface made by this core.
     */
    fun release(eglSurface: EGLSurface) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
    }

    /**
     * A window surface for a Surface, SurfaceTexture or SurfaceHolder.
     */
    fun createWindowSurface(surface: Any): EGLSurface {
        // eglCreateWindowSurface takes any Object, so only these three window types are let
        // through.
        if (surface !is Surface && surface !is SurfaceTexture && surface !is SurfaceHolder) {
            throw RuntimeException("invalid surface: $surface")
        }
        // Uses the context's own config, so the surface can be made current with eglContext.
        val eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)
        checkEglError("eglCreateWindowSurface")
        return eglSurface ?: throw RuntimeException("surface was null")
    }

    fun createOffscreenSurface(width: Int, height: Int): EGLSurface {
        val attribs = intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attribs, 0)
        checkEglError("eglCreatePbufferSurface")
        return eglSurface ?: throw RuntimeException("surface was null")
    }

    fun makeCurrent(eglSurface: EGLSurface) {
        // One surface serves as both draw and read target.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun makeCurrentWithRead(drawSurface: EGLSurface, readSurface: EGLSurface) {
        // Drawing goes to drawSurface, while pixel reads come from readSurface.
        if (!EGL14.eglMakeCurrent(eglDisplay, drawSurface, readSurface, eglContext)) {
            throw RuntimeException("eglMakeCurrent(draw,read) failed")
        }
    }

    fun makeNothingCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    /**
     * Reports failure as false rather than throwing; eglGetError then gives the reason.
     */
    fun swapBuffers(eglSurface: EGLSurface): Boolean = EGL14.eglSwapBuffers(eglDisplay, eglSurface)

    /**
     * The time stamp the encoder gives the next frame, in nanoseconds.
     */
    fun setPresentationTime(eglSurface: EGLSurface, nsecs: Long) {
        // Sets the stamp for the next eglSwapBuffers on this surface, so it must come before that
        // swap. Its return value is not checked.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs)
    }

    /**
     * True when this core's context and the given surface are current on this thread.
     */
    fun isValid(eglSurface: EGLSurface): Boolean =
        eglContext == EGL14.eglGetCurrentContext() &&
            eglSurface == EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)

    fun querySurface(eglSurface: EGLSurface, what: Int): Int {
        val value = IntArray(1)
        // The return value of eglQuerySurface is ignored. On failure, value keeps the 0 that
        // IntArray starts with, so the method returns 0.
        EGL14.eglQuerySurface(eglDisplay, eglSurface, what, value, 0)
        return value[0]
    }

    private fun checkEglError(msg: String) {
        // eglGetError returns the calling thread's last error and resets it to EGL_SUCCESS. Each
        // check therefore sees only errors since the previous read.
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            // The code is appended in hex after the step name passed as msg.
            throw RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error))
        }
    }
}
