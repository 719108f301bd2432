/*
 * Renders GL frames into a hardware video encoder's input surface and feeds mixed audio to the
 * same encoder, using a dedicated looper thread for draining. start2 builds the encoder, an EGL
 * context shared with the caller, a one-frame buffer pool, and then starts the thread whose
 * handler receives drain and close messages. A producer calls prepareFrame to claim a free frame
 * (blocking on queueLock until one is free), and the GL thread then calls renderFrame or
 * renderFirstFrame, which draws it, swaps it to the encoder and returns it to the free queue. stop
 * ends with a final flush of audio and video, while finishWithResult cancels the encoder instead.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import com.quavetia.plugin.media.audio.converter.AudioMixer
import com.quavetia.plugin.media.codec.common.ColorStandards
import com.quavetia.plugin.media.codec.common.FrameCountEstimator
import com.quavetia.plugin.media.common.PriorityThread
import com.quavetia.plugin.media.common.ThreadPriority
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Owns every queue, lock and flag below; public entry points check closed and stopping first, so
 * no new work is accepted once either is set.
 */
class ProjectEncoder(private val context: Context) {
    companion object {
        private const val TAG = "mu"
    }

    /**
     * Fixed-size set of offscreen framebuffers; a holder whose timestamp is null counts as free.
     */
    private class FrameBufferPool2(
        private val size: Int
    ) {
        class FrameHolder(
            val framebuffer: FrameBuffer,
            var timestamp: Long?
        )

        /**
         * One filter, shared by every framebuffer in the pool, draws the caller's texture into
         * whichever framebuffer is bound.
         */
        val sharedFilter = GlFilterRenderer(false)
        private val frames = ArrayList<FrameHolder>()

        @Synchronized
        fun allocateFrames(width: Int, height: Int) {
            sharedFilter.setViewport(width, height)
            sharedFilter.allocate(width, height)
            /**
             * A framebuffer that throws on creation is skipped, so the pool can end up with fewer
             * than size frames; with none, prepareFrame finds nothing free.
             */
            for (i in 0 until size) {
                val fb = try {
                    FrameBuffer(width, height, false)
                } catch (ex: Exception) {
                    null
                }
                if (fb != null) {
                    frames.add(FrameHolder(fb, null))
                }
            }
        }

        @Synchronized
        fun getAvailableFrames(): List<FrameHolder> {
            // Returns a new list, so callers can iterate it while frames change state.
            return frames.filter { it.timestamp == null }
        }

        fun clearTimestamp(holder: FrameHolder) {
            holder.timestamp = null
        }

        @Synchronized
        fun release() {
            // After this the list is empty, so getAvailableFrames returns nothing until
            // allocateFrames runs again.
            frames.forEach { it.framebuffer.release() }
            frames.clear()
            sharedFilter.release()
        }
    }

    /**
     * Holds the encoder-surface subscription; it is disposed when the loop handles a close or
     * force-close message.
     */
    private val disposables = CompositeDisposable()
    private val framePool = FrameBufferPool2(1)
    /**
     * A holder moves from freeFrames to readyFrames in prepareFrame and back to freeFrames after
     * rendering.
     */
    private var freeFrames = LinkedBlockingDeque<FrameBufferPool2.FrameHolder>()
    private val readyFrames = LinkedBlockingDeque<FrameBufferPool2.FrameHolder>()
    /**
     * Timestamps of frames already swapped to the encoder; each drainEncoder call on the encoder
     * thread consumes one.
     */
    private val pendingTimestamps = LinkedBlockingDeque<Long>()

    private var eglCore: EglCore? = null
    private var windowSurface: EglWindowSurface2? = null
    private var muxer: VideoEncoderCore? = null

    val errorSubject: PublishSubject<Throwable> = PublishSubject.create()

    /**
     * Set on the encoder thread and read from others; it stays null until runEncodeLoop installs
     * it, and queue calls made before then are dropped.
     */
    @Volatile
    private var handler: Handler? = null
    /**
     * Invoked with (completed, succeeded, error).
     */
    var completionListener: (
        (
        completed: Boolean,
        succeeded: Boolean,
        error: Throwable?
    ) -> Unit
    )? = null

    /**
     * Receives the timestamp of every fifth drained video frame.
     */
    var progressListener: ((timestampUs: Long) -> Unit)? = null

    /**
     * Cleared after the first frame is drawn; while it is set, the audio path skips its periodic
     * drains.
     */
    var firstFrame = true
        private set
    private var width = 0
    private var height = 0

    private var debug = false

    /**
     * closed is set only by finishWithResult, and stopping by both stop and finishWithResult.
     */
    @Volatile
    private var closed = false
    @Volatile
    private var stopping = false
    private var succeeded = false

    /**
     * prepareFrame waits on queueLock for a free frame, and drawFrameAndThrottle does its timed
     * wait on frameLock; stop and finishWithResult notify both so no thread stays blocked.
     */
    private val queueLock = java.lang.Object() as java.lang.Object
    private val frameLock = java.lang.Object() as java.lang.Object
    private var renderer = WatermarkDrawer()
    private var outputFilter: GlFilterRenderer? = null
    private var lastFrameTimeNanos = -1L
    /**
     * Message codes for the encoder-thread handler.
     */
    private val msgClose = 2
    private val msgDrainImage = 1
    private val msgDrainAudio = 4
    private val msgForceClose = 3
    /**
     * Advanced only in debug mode, to number the wait and unlock log lines.
     */
    private val waitCount = AtomicInteger()

    /**
     * Runs when the encoder publishes a new input surface; the old window surface and EGL core are
     * released before replacements are built on the calling thread's current context.
     */
    private fun setupEglSurface(surface: Surface) {
        windowSurface?.releaseSurface()
        eglCore?.release()

        eglCore = EglCore(
            EGL14.eglGetCurrentContext(),
            EglCore.FLAG_RECORDABLE or EglCore.FLAG_TRY_GLES3
        )
        windowSurface = EglWindowSurface2(
            eglCore!!,
            surface,
            true
        )
    }

    /**
     * Orderly shutdown: waiters are woken so blocked calls return, then msgClose flushes the
     * remaining audio and video.
     */
    fun stop() {
        stopping = true
        synchronized(frameLock) {
            frameLock.notifyAll()
        }
        notifyQueue()
        handler?.sendEmptyMessage(msgClose)
    }

    /**
     * Abort path: it marks the encoder closed and has the loop cancel the encoder rather than
     * finish the stream.
     */
    fun finishWithResult(isSucceeded: Boolean, error: Throwable?) {
        closed = true
        stopping = true
        succeeded = isSucceeded
        synchronized(frameLock) {
            frameLock.notifyAll()
        }
        notifyQueue()
        if (muxer == null || handler == null) {
            // Reported here, so the force close the encode loop runs once it starts reports nothing.
            muxer?.callback = null
            completionListener?.invoke(true, succeeded, error)
        }
        // If the handler is not yet set, runEncodeLoop sees closed and posts this message itself
        // once it starts.
        handler?.sendEmptyMessage(msgForceClose)
    }

    fun notifyQueue() {
        synchronized(queueLock) {
            queueLock.notifyAll()
        }
    }

    /**
     * Returns true only when a free frame was stamped with timestamp and queued for rendering.
     */
    fun prepareFrame(timestamp: Long): Boolean {
        if (closed || stopping) return false

        val waitIndex = if (debug) {
            waitCount.incrementAndGet()
        } else {
            null
        }

        synchronized(queueLock) {
            // This is a single wait, not a loop: a wake from stop, finishWithResult or a render
            // with nothing freed falls through to the check below.
            if (freeFrames.isEmpty() && !closed && !stopping) {
                try {
                    waitIndex?.let { Log.d(TAG, "renderThreadLock wait:$it") }
                    queueLock.wait()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }


        waitIndex?.let {
            Log.d(TAG, "renderThreadLock unlock:$it")
        }

        // For example, with the one-frame pool a second call blocks until renderFrame frees the
        // first frame; a wake from stop leaves the queue empty, so the call returns false.
        if (freeFrames.isEmpty()) {
            return false
        }

        val frame = freeFrames.poll()
        frame.timestamp = timestamp
        readyFrames.add(frame)
        return true
    }

    /**
     * Frees GL objects and empties both frame queues; it runs through releaseResourcesTask on the
     * release scheduler chosen in start2.
     */
    private fun releaseResources(encoder: ProjectEncoder, gh: CompletableEmitter) {
        encoder.outputFilter?.release()
        encoder.renderer.release()
        encoder.freeFrames.clear()
        encoder.readyFrames.clear()
        encoder.framePool.release()
    }

    /**
     * Releases the window surface before the EGL core that owns it, and nulls both.
     */
    private fun releaseEglSurface(encoder: ProjectEncoder, gh: CompletableEmitter) {
        encoder.windowSurface?.releaseSurface()
        encoder.windowSurface = null
        encoder.eglCore?.release()
        encoder.eglCore = null
    }

    /**
     * Body of the encoder thread: it installs the handler on a new looper and blocks in
     * Looper.loop until a close or force-close message quits it.
     */
    private fun runEncodeLoop(
        encoder: ProjectEncoder,
        audioMixer: AudioMixer,
        releaseResourcesTask: Completable,
        releaseSurfaceTask: Completable
    ) {

        Looper.prepare()
        val looper = Looper.myLooper() ?: return
        // Shared by the drain-image and close paths, so progress fires on drained frames 0, 5, 10
        // and so on.
        var progressPressCount = 0
        encoder.handler = Handler(looper, Handler.Callback { msg ->
            when (msg.what) {
                encoder.msgDrainImage -> {
                    try {

                        // Each message consumes at most one pending timestamp and runs one
                        // non-final drain pass.
                        if (encoder.pendingTimestamps.isNotEmpty()) {
                            val ts = encoder.pendingTimestamps.poll()
                            if (encoder.debug) {
                                Log.d(TAG, "drain image pts:$ts")
                            }
                            encoder.muxer?.drainEncoder(false, false)
                            if (progressPressCount % 5 == 0) {
                                encoder.progressListener?.invoke(ts)
                            }
                            progressPressCount++
                        }
                    } catch (ex: MediaCodec.CodecException) {
                        if (encoder.debug) {
                            Log.e(TAG, "MSG_DRAIN CodecException:" + ex.message)
                        }
                        ex.printStackTrace()
                        encoder.errorSubject.onNext(ex)
                        encoder.completionListener?.invoke(true, false, ex)
                    } catch (ex: Exception) {
                        if (encoder.debug) {
                            Log.e(TAG, "MSG_DRAIN Exception:" + ex.message)
                            throw ex
                        }
                        ex.printStackTrace()
                    }
                    return@Callback true
                }
                encoder.msgDrainAudio -> {
                    // pts arrives boxed in msg.obj from queueDrainAudio.
                    val pts = msg.obj as Long
                    if (encoder.muxer?.isMuxerStarted == true) {
                        try {
                            // Blocks until the mixer has produced audio up to pts, then feeds
                            // every buffered chunk that starts at or before it.
                            audioMixer.waitForPosition(pts)
                            var audioOffered = 0
                            while (!audioMixer.isOutputEmpty()) {
                                val buf = audioMixer.peekOutput() ?: break
                                if (buf.startTime > pts) {
                                    break
                                }
                                buf.let { data ->
                                    data.data?.let { bytes ->
                                        encoder.muxer?.offerAudioEncoder(bytes, data.startTime)
                                    }
                                }
                                audioOffered++
                                if (!encoder.firstFrame && audioOffered >= 4) {
                                    val moved = encoder.muxer?.drainAudioEncoder() ?: false
                                    if (moved) audioOffered = 0
                                }
                                audioMixer.releaseOutput(buf)
                            }
                            if (audioOffered > 0) {
                                var attempts = 0
                                // Up to three drain attempts for chunks not yet drained.
                                while (attempts < 3) {
                                    val moved = encoder.muxer?.drainAudioEncoder() ?: false
                                    if (moved) break
                                    attempts++
                                }
                                if (attempts >= 3 && encoder.debug) {
                                    Log.e(TAG, "audioDrain retry failed.")
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            if (encoder.debug) {
                                Log.e(TAG, "MSG_DRAIN_AUDIO error:" + ex.message)
                                throw ex
                            }
                        }
                    } else if (encoder.muxer?.getAudioTrackIndex().let { idx ->
                            idx != null && idx < 0
                        }
                    ) {
                        try {
                            audioMixer.waitForPosition(pts)
                            val buf = audioMixer.peekOutput()
                            if (buf != null && buf.startTime <= pts) {
                                encoder.muxer?.offerAudioEncoder(buf.data!!, buf.startTime)
                                encoder.muxer?.drainAudioEncoder()
                                audioMixer.releaseOutput(buf)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            if (encoder.debug) {
                                Log.e(
                                    TAG,
                                    "MSG_DRAIN_AUDIO on muxer not started. error:" + ex.message
                                )
                                throw ex
                            }
                        }
                    }
                    return@Callback true
                }
                // Final flush: every remaining mixer chunk is fed whatever its time, then one
                // drain pass runs per pending timestamp.
                encoder.msgClose -> {
                    while (!audioMixer.isOutputEmpty()) {
                        val buf = audioMixer.peekOutput() ?: break
                        encoder.muxer?.offerAudioEncoder(buf.data!!, buf.startTime)
                        audioMixer.releaseOutput(buf)
                        encoder.muxer?.drainAudioEncoder()
                    }
                    while (encoder.pendingTimestamps.isNotEmpty()) {
                        try {
                            val ts = encoder.pendingTimestamps.poll()
                            encoder.muxer?.drainEncoder(false, false)
                            if (progressPressCount % 5 == 0) {
                                encoder.progressListener?.invoke(ts)
                            }
                            progressPressCount++
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            if (encoder.debug) {
                                Log.e(TAG, "MSG_CLOSE error:" + ex.message)
                                throw ex
                            }
                        }
                    }

                    // On the trampoline scheduler this runs inline on this thread; on a looper
                    // scheduler it is posted to that looper and may run after the steps below.
                    releaseResourcesTask.subscribe()
                    encoder.pendingTimestamps.clear()
                    audioMixer.release()
                    try {
                        // The true flag requests the final drain that ends the stream, after all
                        // queued frames have been drained.
                        encoder.muxer?.drainEncoder(true, false)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        if (encoder.debug) {
                            Log.e(TAG, "MSG_CLOSE drainEncoder error:" + ex.message)
                            throw ex
                        }
                    }
                    releaseSurfaceTask.subscribe()
                    encoder.disposables.dispose()
                    // Quitting lets Looper.loop return, which ends the thread.
                    looper.quit()
                    return@Callback true
                }
                encoder.msgForceClose -> {
                    releaseResourcesTask.subscribe()
                    encoder.pendingTimestamps.clear()
                    audioMixer.release()
                    try {
                        // Cancels the encoder instead of draining to the end of the stream.
                        encoder.muxer?.cancel()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        if (encoder.debug) {
                            Log.e(TAG, "MSG_FORCE_CLOSE error:" + ex.message)
                            throw ex
                        }
                    }
                    releaseSurfaceTask.subscribe()
                    encoder.disposables.dispose()
                    looper.quit()
                    return@Callback true
                }
            }
            return@Callback true
        })
        // stop or finishWithResult may have run before the handler existed, so their messages were
        // never sent; closed is checked first, so an abort takes priority over a stop.
        if (encoder.closed) {
            encoder.handler?.sendEmptyMessage(encoder.msgForceClose)
        } else if (encoder.stopping) {
            encoder.handler?.sendEmptyMessage(encoder.msgClose)
        }
        try {
            Looper.loop()
        } catch (ex: Exception) {

            ex.printStackTrace()
            if (encoder.debug) {
                Log.e(TAG, "Looper loop error:" + ex.message)
                throw ex
            }
        }
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Must be called on a thread with a current EGL context, because the encoder context shares
     * it. The release tasks are bound to this thread's looper when it has one, otherwise they run
     * on the encoder thread.
     */
    @Throws(IOException::class)
    fun start2(
        width: Int,
        height: Int,
        outputUri: Uri,
        requestUriDeletion: (uri: Uri) -> Unit,
        audioMixer: AudioMixer,
        clips: List<Int>?,
        duration: Long,
        encoderType: Int,
        encoderLevel: ColorStandards.Standard?
    ) {

        // Returns without doing anything if finishWithResult already ran.
        if (closed) return

        this.width = width
        this.height = height

        // The estimator's result is passed as the bit rate, and encoderType serves as both the
        // estimator input and the frame rate.
        val maxFrames = FrameCountEstimator.FrameCountEstimatorHelper.getMaxCount(
            width,
            height,
            encoderType.toDouble()
        )

        val muxer = VideoEncoderCore(
            width = this.width,
            height = this.height,
            bitRate = maxFrames,
            frameRate = encoderType,
            iFrameInterval = 1,
            outputUri = outputUri,
            onFinished = requestUriDeletion,
            audioProfile = 2,
            sampleRate = 48000,
            channelCount = 2,
            audioBitRate = 320000,
            audioMimeType = MediaFormat.MIMETYPE_AUDIO_AAC,
            hasAudio = true,
            timeoutUs = 10000L,
            colorStandard = encoderLevel
        )
        this.muxer = muxer
        // Encoder errors are forwarded to errorSubject.
        muxer.errorSignal.subscribe(errorSubject)
        // Reports completion with the succeeded value current at that moment; finishWithResult may
        // clear this callback.
        muxer.callback = { isCompleted ->
            completionListener?.invoke(isCompleted, succeeded, null)
        }
        eglCore = EglCore(
            EGL14.eglGetCurrentContext(),
            EglCore.FLAG_RECORDABLE or EglCore.FLAG_TRY_GLES3
        )

        windowSurface =
            EglWindowSurface2(
                eglCore!!,
                muxer.inputSurface,
                true
            )

        // Without a looper, setupEglSurface runs on whatever thread surfaceSignal emits on.
        val surfaceInitializer = if (Looper.myLooper() != null) {
            muxer.surfaceSignal.observeOn(AndroidSchedulers.from(Looper.myLooper()))
        } else {
            muxer.surfaceSignal
        }

        val surfaceDisposable = surfaceInitializer.subscribe({
            setupEglSurface(it)
        }, {
            logError(it)
        })
        surfaceDisposable.addTo(disposables)

        val releaseScheduler = Looper.myLooper()?.let { AndroidSchedulers.from(it) } ?: Schedulers.trampoline()
        val releaseResourcesCompletable =
            Completable.create {
                releaseResources(this, it)
            }.subscribeOn(releaseScheduler)
        val releaseEglSurfaceCompletable =
            Completable.create {
                releaseEglSurface(
                    this,
                    it
                )
            }.subscribeOn(releaseScheduler)

        // Allocated here because the GL context must be current; every frame created starts free.
        framePool.allocateFrames(this.width, this.height)
        framePool.getAvailableFrames().forEach {
            freeFrames.add(it)
        }
        if (clips != null) {
            // With clips the watermark renderer is prepared; otherwise it is reset.
            renderer.setup(context, clips, this.width, this.height, duration)
        } else {
            renderer.reset()
        }


        val renderThread = PriorityThread(
            Runnable {
                runEncodeLoop(
                    this,
                    audioMixer,
                    releaseResourcesCompletable,
                    releaseEglSurfaceCompletable
                )
            },
            ThreadPriority.ENCODER.getPriority(),
            "ProjectEncoderThread"
        )
        // The thread starts last, so the handler only appears once everything above is ready.
        renderThread.start()
    }

    fun queueDrainAudio(pts: Long) {
        if (closed || stopping) return
        // Dropped while the handler is null, that is, before the encoder thread has started.
        handler?.let { h ->
            val msg = h.obtainMessage(msgDrainAudio)
            msg.obj = pts
            h.sendMessage(msg)
        }
    }

    fun queueDrainImage() {
        if (closed || stopping) return
        handler?.let { h ->
            h.sendEmptyMessage(msgDrainImage)
        }
    }

    /**
     * Draws the ready frame like renderFrame but drains the encoder on this thread; the loop ends
     * when drainEncoder returns true, or at once if there is no muxer, since eos then defaults to
     * true.
     */
    fun renderFirstFrame(baseSurface: EGLSurface, i: Int) {
        if (closed || stopping) return
        try {
            if (readyFrames.isNotEmpty()) {
                val frame = readyFrames.poll()
                val timestamp = frame.timestamp!!
                var hasOutputFrame = false
                var eos = false
                var frameCount = 0
                // Draws the frame once, then keeps draining the encoder until it reports
                // output or six attempts have passed.
                while (true) {
                    if (!hasOutputFrame) {
                        frame.framebuffer.bind()
                        GLES20.glViewport(0, 0, width, height)
                        GLES20.glClearColor(
                            0f,
                            0f,
                            0f,
                            0f
                        )
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                        framePool.sharedFilter.draw(i)
                        frame.framebuffer.unbind()
                        drawFrameAndThrottle(
                            baseSurface,
                            frame.framebuffer.textureId,
                            timestamp
                        )
                        hasOutputFrame = true
                    }
                    // clearTimestamp below nulls the timestamp, so it is queued only on the first
                    // pass.
                    if (frame.timestamp != null) {
                        pendingTimestamps.add(frame.timestamp!!)
                    }
                    framePool.clearTimestamp(frame)
                    if (!pendingTimestamps.isEmpty()) {
                        val ts = pendingTimestamps.poll()
                        eos = muxer?.drainEncoder(false, false) ?: true
                    }
                    if (frameCount >= 5 || eos) {
                        frame.timestamp = null
                        freeFrames.add(frame)
                        return
                    }
                    frameCount++
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            if (debug) {
                Log.e(TAG, "renderFirstFrame error:" + ex.message)
                throw ex
            }
        } finally {
            // Runs even when no frame was ready, so later frames use normal pacing, and waiting
            // producers are woken.
            firstFrame = false
            notifyQueue()
        }
    }

    /**
     * Texture i is drawn into the frame's framebuffer and then onto the encoder surface; draining
     * is left to msgDrainImage, posted through queueDrainImage.
     */
    fun renderFrame(baseSurface: EGLSurface, i: Int) {
        if (closed || stopping) return
        var polled: FrameBufferPool2.FrameHolder? = null
        try {
            if (readyFrames.isNotEmpty()) {
                val frame = readyFrames.poll()
                polled = frame
                val timestamp = frame.timestamp!!

                frame.framebuffer.bind()
                GLES20.glViewport(0, 0, width, height)
                GLES20.glClearColor(
                    0f,
                    0f,
                    0f,
                    0f
                )
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                framePool.sharedFilter.draw(i)
                frame.framebuffer.unbind()
                drawFrameAndThrottle(
                    baseSurface,
                    frame.framebuffer.textureId,
                    timestamp
                )

                if (frame.timestamp != null) {
                    pendingTimestamps.add(frame.timestamp!!)
                }
                framePool.clearTimestamp(frame)
                frame.timestamp = null
                freeFrames.add(frame)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // On failure the polled frame goes back to the free queue, so the pool does not
            // shrink.
            polled?.let {
                framePool.clearTimestamp(it)
                freeFrames.add(it)
            }
            if (debug) {
                Log.e(TAG, "renderFrame error:" + ex.message)
                throw ex
            }
        } finally {
            // Wakes prepareFrame even when nothing was rendered.
            notifyQueue()
        }
    }

    private fun drawFrameAndThrottle(baseSurface: EGLSurface, i: Int, timestamp: Long) {
        // Nothing is drawn while there is no window surface; baseSurface becomes the read surface,
        // and the encoder surface the draw surface.
        val surface = windowSurface ?: return
        surface.makeCurrentWithRead(baseSurface)
        // Created on first use, on the thread that has the shared context current.
        if (outputFilter == null) {
            val filter = GlFilterRenderer(false)
            filter.setViewport(width, height)
            outputFilter = filter
        }
        outputFilter!!.draw(i)
        renderer.drawFrame(i, timestamp)
        // Paces frames to the encoder's swap delay; the first frame waits a fixed 30 ms.
        var delayMs = 0L
        if (!stopping) {
            if (firstFrame) {
                firstFrame = false
                delayMs = 30L
            } else {
                val level = muxer?.performance
                val targetDelay =
                    if (level != null) level.swapBufferDelayMs else 0L
                // With swapBufferDelayMs 33 and 20 ms since the last swap, this waits 13 ms; at 33
                // ms or more it waits 0; with no prior swap it waits the full 33.
                if (targetDelay > 0 && lastFrameTimeNanos != -1L) {
                    val elapsedMs = (System.nanoTime() - lastFrameTimeNanos) / 1000000L
                    if (elapsedMs < targetDelay) {
                        delayMs = targetDelay - elapsedMs
                    }
                } else {
                    delayMs = targetDelay
                }
            }
        }
        synchronized(frameLock) {
            try {
                // A delay of 0 returns without waiting; stop and finishWithResult notify frameLock
                // to cut a wait short.
                TimeUnit.MILLISECONDS.timedWait(frameLock, delayMs)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Converts the microsecond timestamp to the nanoseconds EGL presentation time expects.
        surface.setPresentationTime(timestamp * 1000)
        surface.swapBuffers()
        // Recorded after the swap, so the next delay measures the time between swaps.
        lastFrameTimeNanos = System.nanoTime()
    }
}
