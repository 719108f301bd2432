/*
 * Sets up an offscreen EGL pbuffer with its own context, optionally sharing sharedContext, and an
 * external-texture SurfaceTexture, so a producer can render into the exposed Surface while the
 * owner waits for and latches frames. Construction runs initEgl, makeCurrent and createSurface in
 * that order, so the texture is created while the new context is current. onFrameAvailable sets
 * frameAvailable under lock and wakes awaitFrame, and awaitFrame then calls updateTexImage on the
 * waiting thread. cancel wakes waiters early and swapBuffers records the latest frame timestamp.
 * release tears down the texture, the Surface and the EGL objects and notifies the listener.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.util.Log
import android.view.Surface
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import io.reactivex.subjects.BehaviorSubject

class OffscreenSurface(
    private val width: Int,
    private val height: Int,
    val sharedContext: EGLContext = EGL14.EGL_NO_CONTEXT,
    private var handler: Handler? = null,
    private var listener: SurfaceCallback? = null
) : SurfaceTexture.OnFrameAvailableListener {
    companion object {
        /**
         * Wait per loop round in awaitFrame, in milliseconds; with maxIterations of 3, a missing
         * frame gives up after about 99 ms.
         */
        private const val DEFAULT_TIMEOUT_MS = 33L
    }

    var surfaceTexture: SurfaceTexture? = null
        private set
    var surface: Surface? = null
        private set
    /**
     * Set by onFrameAvailable and cleared by awaitFrame, both only while holding lock.
     */
    private var frameAvailable = false
    /**
     * Never reset once set, so every later awaitFrame stops waiting and skips updateTexImage.
     */
    private var cancelled = false
    /**
     * Timestamp that awaitFrame's filter is tested against; written after frameCallback runs,
     * outside lock.
     */
    private var lastFrameTimestamp: Long? = null
    private var pixelBuffer: ByteBuffer? = null
    private var frameCallback: ((Long?) -> Unit)? = null
    private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE
    private val lock = Object()
    var textureId = -1
        private set

    /**
     * Each subject gets one value: creation and size in createSurface, and a release signal in
     * release.
     */
    private var creationSubject: BehaviorSubject<OffscreenSurface> = BehaviorSubject.create()
    private var sizeSubject: BehaviorSubject<SizeCompat> = BehaviorSubject.create()
    private var releaseSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    /**
     * Timestamp reported by the most recent onFrameAvailable callback.
     */
    @Volatile
    private var latestFrameTimestamp: Long? = null

    /**
     * Value of [latestFrameTimestamp] at the time of the last buffer swap.
     */
    @Volatile
    var lastSwapTimestamp: Long? = null
        private set
    private var frameListenerAttached: Boolean = false


    /**
     * Tries a GLES3 context first when FLAG_TRY_GLES3 is set and falls back to GLES2 if none was
     * kept; the config of the kept context then backs a width by height pbuffer.
     */
    private fun initEgl(flags: Int) {
        eglDisplay = EGL14.eglGetDisplay(0)
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("unable to get EGL14 display")
        }

        val version = IntArray(2)
        // Major and minor versions are written to indices 0 and 1 of the same array.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = null
            throw RuntimeException("unable to initialize EGL14")
        }

        var config: EGLConfig? = null
        if ((flags and EglCore.FLAG_TRY_GLES3) != 0) {
            val gles3 = chooseEglConfig(3)
            if (gles3 != null) {
                val attribs = intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE
                )
                val ctx = EGL14.eglCreateContext(
                    eglDisplay, gles3, sharedContext, attribs, 0
                )
                // The GLES3 context is kept only when eglGetError reports success; config is set
                // to the GLES3 one regardless, and the GLES2 branch below replaces it when no
                // context was kept.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    eglContext = ctx
                }
                config = gles3
            }
        }
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            config = chooseEglConfig(2)
            if (config == null) {
                throw RuntimeException("Unable to find a suitable EGLConfig")
            }
            val attribs = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE
            )
            eglContext = EGL14.eglCreateContext(
                eglDisplay, config, sharedContext, attribs, 0
            )
        }
        if (eglContext == null) {
            throw RuntimeException("null context")
        }

        val surfaceAttribs = intArrayOf(
            EGL14.EGL_WIDTH, width,
            EGL14.EGL_HEIGHT, height,
            EGL14.EGL_NONE
        )
        // config is non-null here: it is either the GLES3 config tied to the kept context or the
        // GLES2 one checked above.
        eglSurface = EGL14.eglCreatePbufferSurface(
            eglDisplay, config!!, surfaceAttribs, 0
        )
        if (eglSurface == null) {
            throw RuntimeException("surface was null")
        }
    }

    /**
     * Asks for a single RGBA8888 pbuffer-capable config; attempt 3 or above also demands the ES3
     * renderable bit. Null is returned on a failed call, and configs[0] also stays null when the
     * call succeeds with no match.
     */
    private fun chooseEglConfig(attempt: Int): EGLConfig? {
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE,
            if (attempt >= 3) EGLExt.EGL_OPENGL_ES3_BIT_KHR or EGL14.EGL_OPENGL_ES2_BIT else EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0)) {
            Log.w("EglCore", "unable to find RGB8888 / $attempt EGLConfig")
            return null
        }
        return configs[0]
    }


    /**
     * Wraps a new external texture in a SurfaceTexture and a Surface, routes frame callbacks to
     * this object through handler, then tells listener onSurfaceCreated followed by
     * onSurfaceChanged with the pbuffer size.
     */
    private fun createSurface() {
        val generateTextureId = GlUtil.createExternalTexture()
        textureId = generateTextureId

        surfaceTexture = SurfaceTexture(textureId)
        sizeSubject.onNext(SizeCompat(width, height))
        surfaceTexture!!.setOnFrameAvailableListener(
            this@OffscreenSurface,
            handler
        )
        frameListenerAttached = true

        surface = Surface(surfaceTexture)

        creationSubject.onNext(this)
        surface?.let { surface ->
            listener?.onSurfaceCreated(eglContext, surface, width, height)
            listener?.onSurfaceChanged(surface, width, height)
        }
    }

    /**
     * Cancel
     */
    fun cancel() {
        // Waiters see the flag when they retake the lock after notifyAll.
        cancelled = true
        // signal pending wait to abort
        synchronized(lock) {
            lock.notifyAll()
        }
    }


    /**
     * Waits up to maxIterations rounds of timeoutMs for a frame whose timestamp passes
     * filterTimestamp, dropping frames that fail it. Returns false on timeout, cancel or
     * interrupt. On true it consumes the frame and, unless cancelled, latches it with
     * updateTexImage outside the lock; with timeoutMs of 0 or less a round only rechecks the flag.
     */
    fun awaitFrame(
        maxIterations: Int = Int.MAX_VALUE,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS,
        filterTimestamp: (Long?) -> Boolean = { true }
    ): Boolean {
        synchronized(lock) {
            var iter = 0
            // A frame already pending whose timestamp fails the filter is dropped before any
            // waiting.
            if (frameAvailable && !filterTimestamp(lastFrameTimestamp)) {
                frameAvailable = false
            }
            // iter++ is compared before incrementing, so at most maxIterations waits happen.
            while (!frameAvailable && iter++ < maxIterations && !cancelled) {
                if (timeoutMs > 0) {
                    try {
                        // don't wait indefinitely, give a shot
                        lock.wait(timeoutMs)
                    } catch (ignored: InterruptedException) {
                        // keep the interrupt status for the caller
                        Log.e("OffscreenSurface", "ignore interrupt")
                        Thread.currentThread().interrupt()
                        break
                    }
                }
                if (frameAvailable && !filterTimestamp(lastFrameTimestamp)) {
                    frameAvailable = false
                }
            }
            if (!frameAvailable) {
                return false
            }
            // Consumed here so the next call waits for a newer frame.
            frameAvailable = false
        }

        if (!cancelled && frameListenerAttached) {
            try {
                // A failure to latch goes to the crash logger and the call still returns true.
                surfaceTexture?.updateTexImage()
            } catch (e: Exception) {
                PluginConfig.crashLogSender(e)
            }

        }

        return true
    }

    fun makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    /**
     * Frees the texture and SurfaceTexture, then the Surface, then emits the release signal and
     * calls onSurfaceDestroyed with the already released Surface, and last destroys the EGL
     * objects. eglDisplay is reset afterwards, so a second call skips the EGL block.
     */
    fun release() {
        frameCallback = null
        GlUtil.deleteTexture(textureId)
        textureId = -1

        surfaceTexture?.setOnFrameAvailableListener(null)
        surfaceTexture?.release()
        surfaceTexture = null

        surface?.release()

        releaseSubject.onNext(Unit)

        listener?.onSurfaceDestroyed(surface)

        surface = null

        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from this thread before its surface and context are
            // destroyed.
            EGL14.eglMakeCurrent(
                eglDisplay,
                EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT
            )

            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            EGL14.eglDestroyContext(eglDisplay, eglContext)

            EGL14.eglReleaseThread()
            EGL14.eglTerminate(eglDisplay)
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY
        eglContext = EGL14.EGL_NO_CONTEXT
        eglSurface = EGL14.EGL_NO_SURFACE
    }

    fun detach() {
    }

    fun attach() {
    }


    /**
     * Updates latestFrameTimestamp before frameCallback and lastFrameTimestamp after it, then
     * flags the frame and wakes every waiter.
     */
    override fun onFrameAvailable(texture: SurfaceTexture?) {
        latestFrameTimestamp = texture?.getTimestamp()

        frameCallback?.invoke(texture?.timestamp)
        lastFrameTimestamp = texture?.getTimestamp()
        synchronized(lock) {
            frameAvailable = true
            lock.notifyAll()
        }
    }

    /**
     * Reads the current framebuffer as RGBA into a direct buffer allocated once at width*height*4
     * bytes (1280x720 gives 3,686,400), copies it into an ARGB_8888 bitmap and writes it as JPEG;
     * a context must be current.
     */
    @Throws(IOException::class)
    fun saveToJpeg(filename: String, quality: Int) {
        if (pixelBuffer == null) {
            pixelBuffer = ByteBuffer.allocateDirect(
                width * height * 4
            )
            pixelBuffer!!.order(ByteOrder.nativeOrder())
        }
        pixelBuffer!!.rewind()
        GLES20.glReadPixels(
            0, 0, width, height,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer
        )

        var bos: BufferedOutputStream? = null
        try {
            bos = BufferedOutputStream(FileOutputStream(filename))
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Position is reset to 0 so copyPixelsFromBuffer reads from the start.
            pixelBuffer!!.rewind()
            bmp.copyPixelsFromBuffer(pixelBuffer!!)
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos)
            bmp.recycle()
        } finally {
            // The stream is closed even when bitmap creation or compression throws.
            bos?.close()
        }
    }

    fun setFrameCallback(callback: ((Long?) -> Unit)?) {
        this.frameCallback = callback
    }

    /**
     * Swaps the pbuffer surface and records the timestamp of the
     * latest available frame as [lastSwapTimestamp].
     */
    fun swapBuffers() {
        EGL14.eglSwapBuffers(eglDisplay, eglSurface)
        lastSwapTimestamp = latestFrameTimestamp
    }

    /**
     * Latches the newest frame without waiting; SurfaceTexture needs its GL context current on the
     * calling thread.
     */
    fun updateTexImage() {
        surfaceTexture?.updateTexImage()
    }

    /**
     * Called in the order created, changed, then destroyed, with the pbuffer size.
     */
    interface SurfaceCallback {
        fun onSurfaceCreated(eglContext: EGLContext?, surface: Surface, width: Int, height: Int)
        fun onSurfaceChanged(surface: Surface, width: Int, height: Int)
        fun onSurfaceDestroyed(surface: Surface?)
    }

    /**
     * EGL setup must precede makeCurrent, which must precede texture creation; any EGL failure
     * throws out of the constructor.
     */
    init {
        initEgl(EglCore.FLAG_TRY_GLES3)
        makeCurrent()
        createSurface()

    }
}
