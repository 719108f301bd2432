/*
 * Reads GPU limits and the renderer name through EGL and OpenGL ES in one of two ways.
 * applyToDeviceInfo queries the GL context already current on the calling thread and pushes the
 * values into DeviceInfo. queryGpuSpec builds its own temporary display and context, reads into a
 * GpuSpecResult, and tears everything down before returning; chooseConfig supplies the config for
 * that context.
 */
package com.linecorp.b612.android.utils

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.Log

object EglGpuProbe {
    private const val TAG = "c"

    /**
     * The defaults of 0 and null stay in place for any value the probe could not read, so callers
     * get a partial result rather than an exception.
     */
    data class GpuSpecResult(
        var maxTextureSize: Int = 0,
        var renderer: String? = null
    )

    /**
     * Asks for an 8-bit RGBA config that supports pbuffers, adding the ES3 bit only when glVersion
     * is 3 or more. It returns the first match, which stays null if nothing matches; queryGpuSpec
     * turns that null into an exception.
     */
    private fun chooseConfig(display: EGLDisplay, glVersion: Int): EGLConfig? {
        val renderableTypeFlag = if (glVersion >= 3) EGL14.EGL_OPENGL_ES2_BIT or EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, renderableTypeFlag,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, configs.size, numConfigs, 0)) {
            Log.e(TAG, "unable to find RGB8888 / $glVersion EGLConfig")
            return null
        }
        return configs[0]
    }

    /**
     * Needs a current GL context on the calling thread. setDeviceLevel runs last, after both the
     * texture size and the renderer name are stored.
     */
    fun applyToDeviceInfo() {
        val maxTextureSize = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0)
        DeviceInfo.setMaxTextureSize(maxTextureSize[0])
        val renderer = GLES20.glGetString(GLES20.GL_RENDERER)
        DeviceInfo.setGlRendererName(renderer)
        DeviceInfo.setDeviceLevel()
    }

    fun queryGpuSpec(): GpuSpecResult {
        val ret = GpuSpecResult()
        var display = EGL14.EGL_NO_DISPLAY
        var context = EGL14.EGL_NO_CONTEXT
        var surface = EGL14.EGL_NO_SURFACE
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            EGL14.eglInitialize(display, version, 0, version, 1)
            val count = IntArray(1)
            // The first call, with a null array, only fills count, and the second fills an array
            // of that size. With zero configs the loop is skipped and maxTextureSize stays 0.
            EGL14.eglGetConfigs(display, null, 0, 0, count, 0)
            val configs = arrayOfNulls<EGLConfig>(count[0])
            EGL14.eglGetConfigs(display, configs, 0, count[0], count, 0)
            val spec = IntArray(1)
            val requestVersion = 2
            // the largest pbuffer width over all configs is reported as the max texture size
            for (j in 0 until count[0]) {
                EGL14.eglGetConfigAttrib(display, configs[j], EGL14.EGL_MAX_PBUFFER_WIDTH, spec, 0)
                if (ret.maxTextureSize < spec[0]) {
                    ret.maxTextureSize = spec[0]
                }
            }
            if (context == EGL14.EGL_NO_CONTEXT) {
                val config = chooseConfig(display, requestVersion) ?: throw IllegalStateException("no configs")
                val ctxAttrib = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, requestVersion, EGL14.EGL_NONE)
                context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, ctxAttrib, 0)
            }
            // Binds the context with no draw or read surface. A refusal throws and leaves renderer
            // null.
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                throw IllegalStateException("makeCurrent failed")
            }
            if (context != EGL14.EGL_NO_CONTEXT) {
                ret.renderer = GLES20.glGetString(GLES20.GL_RENDERER)
            }
        } catch (e: Exception) {
            // A failure is only logged, and anything filled before it, such as maxTextureSize, is
            // still returned.
            e.printStackTrace()
        } finally {
            // Cleanup runs only if a display was obtained, unbinds before destroying, and swallows
            // its own errors so the result is always returned.
            try {
                if (display != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                    if (surface != EGL14.EGL_NO_SURFACE) {
                        EGL14.eglDestroySurface(display, surface)
                    }
                    if (context != EGL14.EGL_NO_CONTEXT) {
                        EGL14.eglDestroyContext(display, context)
                    }
                    EGL14.eglTerminate(display)
                }
            } catch (e: Exception) {
            }
        }
        return ret
    }
}
