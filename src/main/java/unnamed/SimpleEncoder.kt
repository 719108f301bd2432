/*
 * Turns GL drawing into video: a texture movie encoder renders queued frames onto a window surface
 * over the encoder core's input surface, using EGL that shares the context current at
 * construction. Each surface the core signals replaces the window surface. The stop calls dispose
 * that subscription and ask the movie encoder to release, quit or end its stream; its release
 * callback then frees the GL state held here.
 */
package unnamed

import android.opengl.EGL14
import android.os.Looper
import android.util.Log
import android.view.Surface
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

class SimpleEncoder(
    encoderCore: VideoEncoderCore,
    private val errorHandler: ((Exception) -> Unit)? = null
) {
    private var releaseCallback: (() -> Unit)? = null
    private var width = 0
    private var height = 0
    private val running = AtomicBoolean(false)
    private val disposables = CompositeDisposable()
    private val eglCore = EglCore(EGL14.eglGetCurrentContext(), EglCore.FLAG_RECORDABLE or EglCore.FLAG_TRY_GLES3)
    private var windowSurface = EglWindowSurface2(eglCore, encoderCore.inputSurface, true)
    private var videoEncoder: TextureMovieEncoder? = null

    init {
        // Recreate the window surface whenever the encoder provides a new input surface
        val disposable = encoderCore.surfaceSignal
            .let {
                // Without a looper on the calling thread, new surfaces are handled on whatever
                // thread emits them.
                if (Looper.myLooper() != null) {
                    it.observeOn(AndroidSchedulers.from(Looper.myLooper()))
                } else {
                    it
                }
            }
            .subscribe(this::onSurfaceReady, this::onError)
        disposable.addTo(disposables)
        videoEncoder = TextureMovieEncoder(
            encoderCore,
            windowSurface,
            width,
            height,
            object : TextureMovieEncoder.ReleaseCallback {
                // Runs once the movie encoder has released; clearing the reference turns later
                // drawFrame and stop calls into no-ops on it.
                override fun onRelease() {
                    this@SimpleEncoder.videoEncoder = null
                    this@SimpleEncoder.releaseGl()
                    running.set(false)
                }
            },
            errorHandler
        )
        running.set(true)
    }

    private fun onSurfaceReady(surface: Surface) {
        windowSurface.releaseSurface()
        val eglCore = EglCore(EGL14.eglGetCurrentContext(), EglCore.FLAG_RECORDABLE or EglCore.FLAG_TRY_GLES3)
        windowSurface = EglWindowSurface2(eglCore, surface, true)
        // The movie encoder draws its next frames to the new surface.
        videoEncoder?.surface = windowSurface
    }

    private fun onError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Releases the window surface and runs the callback before freeing the EGL core, with GL error
     * checks around them.
     */
    private fun releaseGl() {
        GlUtil.Helpers.checkGlError("releaseGl start")
        windowSurface.releaseSurface()
        releaseCallback?.invoke()
        GlUtil.Helpers.checkGlError("releaseGl done")
        eglCore.release()
    }

    fun stop() {
        running.set(false)
        disposables.dispose()
        videoEncoder?.requestRelease()
    }

    fun drawFrame(pts: Long, isKeyFrame: Boolean, drawer: () -> Unit) {
        // Frames arriving after stop, stopRecording or release are dropped.
        if (!running.get()) return
        videoEncoder?.queueFrame(pts, isKeyFrame, drawer)
    }

    fun setReleaseCallback(callback: (() -> Unit)?) {
        releaseCallback = callback
    }

    /**
     * Unlike stop, asks the movie encoder to quit rather than release, and returns this for
     * chaining.
     */
    fun stopRecording() : SimpleEncoder {
        running.set(false)
        videoEncoder?.requestQuit()
        disposables.dispose()
        Log.d(TAG, "stopping recorder, mVideoEncoder=$videoEncoder")
        return this
    }

    /**
     * Leaves running set, so drawFrame still queues frames after the end-of-stream request.
     */
    fun cancel() {
        disposables.dispose()
        videoEncoder?.requestEndOfStream()
    }

    companion object {
        private val TAG = SimpleEncoder::class.java.simpleName
    }
}
