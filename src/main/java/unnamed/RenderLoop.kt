package unnamed

import android.opengl.EGLContext
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

/**
 * A render thread that owns one EGL window surface: tasks posted to it run on that thread, where
 * they make the surface current, draw and swap. The callback hears when the surface is created
 * (then cleared) and when it is released.
 */
class RenderLoop(private val callback: RenderCallback) {

    interface RenderCallback {
        fun onStart() {}
        fun onSurfaceCreated() {}
        fun onClear() {}
        fun onRelease() {}
    }

    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var eglCore: EglCore? = null
    private var windowSurface: EglWindowSurface2? = null

    @Volatile
    private var ready = false

    private fun handler(): Handler = handler ?: HandlerThread("RenderLoop").let {
        it.start()
        thread = it
        Handler(it.looper)
    }.also { handler = it }

    /**
     * Creates the surface on the render thread (sharing sharedContext when given), clears it, then
     * runs onStarted and the first render task. A null surface starts nothing.
     */
    fun start(sharedContext: EGLContext?, surface: Surface?, renderTask: Runnable?, onStarted: (() -> Unit)?) {
        if (surface == null) return
        handler().post {
            releaseSurface()
            val core = eglCore ?: EglCore(sharedContext).also { eglCore = it }
            windowSurface = EglWindowSurface2(core, surface, false).also { it.makeCurrent() }
            ready = true
            callback.onStart()
            callback.onSurfaceCreated()
            callback.onClear()
            swapBuffers()
            onStarted?.invoke()
            renderTask?.run()
        }
    }

    fun isReady(): Boolean = ready && windowSurface != null

    fun makeCurrent() {
        windowSurface?.makeCurrent()
    }

    fun swapBuffers() {
        windowSurface?.swapBuffers()
    }

    /**
     * The window surface follows the Surface's size by itself; the new size only needs a clear.
     */
    fun resize(width: Int, height: Int) {
        handler?.post {
            if (isReady()) {
                makeCurrent()
                callback.onClear()
            }
        }
    }

    fun post(task: Runnable) {
        handler?.post(task)
    }

    /**
     * A task already queued and not yet run is dropped, so a burst of requests renders once.
     */
    fun requestRender(task: Runnable) {
        handler?.let {
            it.removeCallbacks(task)
            it.post(task)
        }
    }

    private fun releaseSurface() {
        windowSurface?.let {
            it.makeCurrent()
            callback.onRelease()
            eglCore?.makeNothingCurrent()
            it.releaseSurface()
        }
        windowSurface = null
        ready = false
    }

    /**
     * Releases the surface and the EGL context and ends the thread. Called on the render thread it
     * runs at once, else it is posted there.
     */
    fun release() {
        val h = handler ?: return
        val work = Runnable {
            releaseSurface()
            eglCore?.release()
            eglCore = null
            thread?.quitSafely()
            thread = null
            handler = null
        }
        if (h.looper.thread === Thread.currentThread()) work.run() else h.post(work)
    }

    /** Runs work on the render thread (starting the thread if needed). */
    val scheduler: io.reactivex.Scheduler
        get() = io.reactivex.android.schedulers.AndroidSchedulers.from(handler().looper)

    /** The window surface drawn into, or EGL_NO_SURFACE while none is there. */
    val eglSurface: android.opengl.EGLSurface
        get() = windowSurface?.eglSurface ?: android.opengl.EGL14.EGL_NO_SURFACE
}
