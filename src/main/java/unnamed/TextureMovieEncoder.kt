/*
 * Owns a Looper thread that draws frames onto an EGL window surface and drains a VideoEncoderCore.
 * Construction starts the thread and waits until run() has published the EncoderHandler. The
 * public request methods then post messages, which the handler processes one at a time, in order,
 * on that thread. A frame message makes the surface current, sets the viewport, runs the caller's
 * drawer, stamps the timestamp, swaps buffers and drains without end of stream; end of stream has
 * its own message. Release and quit stop the looper and call the ReleaseCallback.
 */
package unnamed

import android.opengl.GLES20
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import java.lang.ref.WeakReference

class TextureMovieEncoder(
    val videoEncoder: VideoEncoderCore,
    @Volatile var surface: EglWindowSurface2?,
    val width: Int,
    val height: Int,
    val listener: ReleaseCallback?,
    val errorHandler: ((Exception) -> Unit)?
) : Runnable {
    /**
     * Invoked on the encoder thread after each frame has been drawn, swapped and drained.
     */
    var completion: (() -> Unit)? = null
        private set
    interface ReleaseCallback {
        fun onRelease()
    }

    /**
     * Guards started, ready and the handoff of the handler between the constructing thread and the
     * encoder thread.
     */
    private val lock = Object()

    @Volatile
    private var handler: EncoderHandler? = null

    private var ready = false
    private var started = false

    /**
     * These are the message what codes, dispatched by EncoderHandler.handleMessage; any other
     * value throws.
     */
    private val MSG_QUIT = 1
    private val MSG_DRAIN = 2
    private val MSG_FRAME = 3
    private val MSG_RELEASE = 4
    private val MSG_END_OF_STREAM = 5


    /**
     * Blocks the constructing thread until run() has created the handler, so requests made right
     * after construction are not dropped. The loop rechecks ready after spurious wakeups and
     * ignores interrupts.
     */
    init {
        synchronized(lock) {
            if (!started) {
                started = true
                Thread(this, "TextureMovieEncoder").start()
                while (!ready) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                    }
                }
            }
        }
    }

    private fun drain() {
        videoEncoder.drainEncoder(false)
    }


    /**
     * Requests are silently dropped while handler is null, that is, before the thread is ready and
     * after its looper has exited.
     */
    fun requestRelease() {
        val h = handler
        if (h != null) {
            h.sendMessage(h.obtainMessage(MSG_RELEASE))
        }
    }

    fun requestDrain() {
        synchronized(lock) { if (!ready) return }
        val h = handler
        if (h != null) {
            h.sendMessage(h.obtainMessage(MSG_DRAIN))
        }
    }

    fun queueFrame(
        timestampUs: Long,
        firstFrame: Boolean,
        drawer: () -> Unit
    ) {
        val h = handler
        if (h != null) {
            val message = h.obtainMessage(MSG_FRAME)
            if (message != null) {
                message.obj = Triple(timestampUs, firstFrame, drawer)
                h.sendMessage(message)
            }
        }
    }

    override fun run() {
        // Making the surface current here binds the EGL context to this thread. Looper.prepare()
        // must come before the Handler created below, which attaches to this thread's looper.
        surface?.makeCurrent()
        Looper.prepare()
        synchronized(lock) {
            handler = EncoderHandler(this)
            ready = true
            lock.notify()
        }
        Looper.loop()
        Log.d(TAG, "Encoder thread exiting")
        // Clearing handler after the loop ends turns every later request into a no-op.
        synchronized(lock) {
            ready = false
            started = ready
            handler = null
        }
    }

    fun requestEndOfStream() {
        val h = handler
        if (h != null) {
            h.sendMessage(h.obtainMessage(MSG_END_OF_STREAM))
        }
    }

    fun requestQuit() {
        val h = handler
        if (h != null) {
            h.sendMessage(h.obtainMessage(MSG_QUIT))
        }
    }

    inner class EncoderHandler(encoder: TextureMovieEncoder) : Handler() {
        private val encoderRef = WeakReference(encoder)
        override fun handleMessage(inputMessage: Message) {
            val what = inputMessage.what
            val obj: Any? = inputMessage.obj
            val encoder = encoderRef.get()!!
            if (encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null")
                return
            }
            when (what) {
                MSG_FRAME -> {
                    try {
                        val (presentationTimeNsec, firstFrame, drawer) = obj as Triple<Long, Boolean, () -> Unit>

                        surface?.makeCurrent()
                        GLES20.glViewport(0, 0, width, height)
                        GLES20.glClearColor(0f, 0f, 0f, 0f)

                        drawer()

                        surface?.setPresentationTime(presentationTimeNsec)
                        surface?.swapBuffers()

                        // The encoder is drained for that frame; end of stream is signalled separately.
                        videoEncoder.drainEncoder(false)

                        completion?.invoke()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // invoke returns Unit, never null, so the exception is rethrown only when
                        // errorHandler is null.
                        errorHandler?.invoke(e) ?: throw e
                    }
                }

                MSG_RELEASE -> {
                    // A failure to cancel the encoder is only printed, so the looper still quits
                    // and the listener is still notified.
                    try {
                        videoEncoder.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Quitting discards any messages still queued, so frames posted after a
                    // release are never encoded.
                    Looper.myLooper()!!.quit()
                    encoder.listener?.onRelease()
                }

                MSG_QUIT -> {
                    Looper.myLooper()!!.quit()
                    encoder.listener?.onRelease()
                }

                MSG_DRAIN -> {

                    try {
                        encoder.drain()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        errorHandler?.invoke(e) ?: throw e
                    }
                }

                MSG_END_OF_STREAM -> {
                    try {
                        videoEncoder.drainEncoder(endOfStream = true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        errorHandler?.invoke(e) ?: throw e
                    }
                }

                else -> throw RuntimeException("Unhandled msg what=$what")
            }
        }
    }

    companion object {
        val TAG: String = javaClass.simpleName
    }


}
