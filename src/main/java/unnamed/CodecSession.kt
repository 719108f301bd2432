/*
 * Wraps one MediaCodec so it can be reused across streams. configureAndStart flushes, reconfigures
 * or restarts the codec depending on the stream id, the state and the retain flag, then marks the
 * session Acquired with a timestamp. abandon stops the codec, and release stops it and then
 * releases it, after which every entry point returns early. configureAndStart records the incoming
 * format in configFormat, and isFormatReusableAudio and isFormatReusableVideo compare a candidate
 * format against that record. When a shared EGL context and size are supplied, a GlFrameController
 * is created or resized, and its surface becomes the codec output; it is initialized on a handler
 * thread that all sessions share.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaFormat
import android.opengl.EGLContext
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import com.quavetia.plugin.media.common.ThreadPriority
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicInteger

/**
 * In the shown code, alias appears only in log output. Ordering between sessions comes from
 * compareTo on the last mark time.
 */
class CodecSession(
    val codec: MediaCodec,
    val alias: String,
) : Comparable<CodecSession> {

    /**
     * The construction time in milliseconds is appended so that log lines from different sessions
     * can be told apart; two sessions built in the same millisecond share a tag.
     */
    private val logTag: String = CodecSession::class.java.simpleName + "_${System.currentTimeMillis()}"
    /**
     * Starts Idle. A configureAndStart that finishes leaves it Acquired, abandon moves Acquired or
     * Retained to Abandoned, and releaseCodec sets Released, after which configureAndStart,
     * resetAndReconfigure and release return early.
     */
    var state = WakeLockState.Idle
        private set
    /**
     * Written at the end of every configureAndStart that gets past the Released check and does not
     * throw; compareTo orders sessions by it.
     */
    private var lastMarkTime: Long = 0
    /**
     * Created on the first configureAndStart and overwritten key by key on each later call, even
     * when the session is already Released. Both reuse checks return false while it is null.
     */
    private var configFormat: MediaFormat? = null
    val codecName: String = codec.name
    /**
     * Null until the first configureAndStart completes; isAcquiredForStream and
     * resetAndReconfigure read null as 0.
     */
    var streamId: Int? = null
        private set
    /**
     * When false, the retained path in configureAndStart stops the codec before reset and
     * configure; when true, that stop is skipped.
     */
    private var adaptivePlayback = false
    /**
     * Kept apart from state and set before abandon runs, so a second release returns at once even
     * if the first one threw partway through.
     */
    private var released = false

    /**
     * Built only when configureAndStart receives a shared EGL context and a non-negative size. Its
     * surface is passed to codec.configure; while it is null, the codec is configured with no
     * output surface.
     */
    var surfaceRenderer: GlFrameController? = null
        private set

    private val isNotReleased get() = state != WakeLockState.Released

    fun isAcquired() = state == WakeLockState.Acquired
    fun isAbandoned() = state == WakeLockState.Abandoned
    /**
     * Example: with state Acquired and streamId 7, an argument of 7 gives true and 0 gives false;
     * a null streamId matches only 0.
     */
    fun isAcquiredForStream(streamId: Int) = isAcquired() && (streamId == (this.streamId ?: 0))
    fun isIdle() = state == WakeLockState.Idle
    fun isRetained() = state == WakeLockState.Retained

    /**
     * Releases the codec before the renderer, then marks the session Released so that every later
     * state check treats it as gone; any stop has to come before this, as release arranges through
     * abandon.
     */
    private fun releaseCodec() {
        codec.release()
        surfaceRenderer?.release()
        surfaceRenderer = null
        Log.d(logTag, "releaseCodec $codecName")
        state = WakeLockState.Released
    }

    /**
     * Acquired is set only after start returns. On a CodecException the details are logged and the
     * same exception is rethrown, leaving state unchanged; the error code and flags are logged
     * only on API 23 and above.
     */
    private fun startCodec() {
        val startCodecTime = System.currentTimeMillis()
        try {
            codec.start()
        } catch (codecException: MediaCodec.CodecException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e(logTag, "$codecName, errorCode: ${codecException.errorCode}, isRecoverable ${codecException.isRecoverable}, isTransient ${codecException.isTransient}, info : ${codecException.diagnosticInfo}")
                codecException.printStackTrace()
            } else {
                codecException.printStackTrace()
                Log.e(logTag, "startCodec failed.")
            }
            throw codecException
        }
        state = WakeLockState.Acquired
        if (debugLogging) {
            Log.d(logTag, "startCodec latency ${System.currentTimeMillis() - startCodecTime}")
        }
    }

    /**
     * After the reset the state is Abandoned, so in configureAndStart both firstStart and
     * matchesStreamId are false. The full reset, configure and start path then runs with the
     * stored stream id, or 0 if there is none. No shared surface arguments are passed, so an
     * existing renderer is kept as it is.
     */
    fun resetAndReconfigure(mediaFormat: MediaFormat) {
        if (isNotReleased.not()) return

        // 아무리 reset 이여도 호출 순서가 중요함.
        codec.reset()
        state = WakeLockState.Abandoned
        configureAndStart(streamId ?: 0, mediaFormat)
    }

    fun setAdaptivePlayback(adaptivePlayback: Boolean) {
        this.adaptivePlayback = adaptivePlayback
    }

    /**
     * Copies the fields the reuse checks read into configFormat, creating it once and overwriting
     * it afterwards. Width and height prefer the max keys and fall back to the plain ones. A field
     * whose lookup throws is stored as -1, except rotation (0) and MIME (empty string). Only the
     * max size keys are written. Example: a video format with width 1920 and no max width stores
     * max width 1920 and channel count -1.
     */
    private fun applyFormatDefaults(format: MediaFormat) {
        val stored = configFormat ?: MediaFormat().also { configFormat = it }

        val mimeType = try {
            format.getString(MediaFormat.KEY_MIME)
        } catch (e: Exception) {
            ""
        }

        val width = try {
            if (format.containsKey(MediaFormat.KEY_MAX_WIDTH)) {
                format.getInteger(MediaFormat.KEY_MAX_WIDTH)
            } else {
                format.getInteger(MediaFormat.KEY_WIDTH)
            }
        } catch (e: Exception) {
            try {
                format.getInteger(MediaFormat.KEY_WIDTH)
            } catch (e1: Exception) {
                -1
            }
        }

        val height = try {
            if (format.containsKey(MediaFormat.KEY_MAX_HEIGHT)) {
                format.getInteger(MediaFormat.KEY_MAX_HEIGHT)
            } else {
                format.getInteger(MediaFormat.KEY_HEIGHT)
            }
        } catch (e: Exception) {
            try {
                format.getInteger(MediaFormat.KEY_HEIGHT)
            } catch (e1: Exception) {
                -1
            }
        }

        val maxInputSize = try {
            format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
        } catch (e: Exception) {
            -1
        }

        val colorFormat = try {
            format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
        } catch (e: Exception) {
            -1
        }

        val rotationDegrees = try {
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                format.getInteger(MediaFormat.KEY_ROTATION)
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }

        val channelCount = try {
            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        } catch (e: Exception) {
            -1
        }

        val sampleRate = try {
            format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        } catch (e: Exception) {
            -1
        }

        stored.setString(MediaFormat.KEY_MIME, mimeType)
        stored.setInteger(MediaFormat.KEY_MAX_WIDTH, width)
        stored.setInteger(MediaFormat.KEY_MAX_HEIGHT, height)
        stored.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize)
        stored.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
        stored.setInteger(MediaFormat.KEY_ROTATION, rotationDegrees)
        stored.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount)
        stored.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate)
    }

    /**
     * Picks one of three paths. It flushes when the same stream is still Acquired. It does a full
     * reset, configure and start for another stream or any non-Acquired state. It stops, resets,
     * configures and starts when the session is Retained for this stream or retainFramePipeline is
     * true. Each path that does not throw ends by storing streamId, setting Acquired and stamping
     * lastMarkTime.
     */
    fun configureAndStart(streamId: Int, format: MediaFormat, retainFramePipeline: Boolean = false, sharedContext: EGLContext? = null, sharedSurfaceExecutor: ExecutorService? = null, sharedSurfaceSize: Size? = null, needReConfigure: Boolean = false) {
        // Runs before the Released check, so configFormat reflects the latest format even when the
        // call then returns without touching the codec.
        applyFormatDefaults(format)

        if (state == WakeLockState.Released) return

        val startCodecTime = System.currentTimeMillis()

        // The context and the size must both be given, and both dimensions must be at least 0, so
        // Size(0, 0) passes; otherwise any current renderer is left unchanged and still serves as
        // the output surface.
        if (sharedContext != null && sharedSurfaceSize != null && sharedSurfaceSize.width > -1 && sharedSurfaceSize.height > -1) {
            // Dropping the renderer here forces a new one to be built below with the current
            // context and size.
            if (needReConfigure) {
                surfaceRenderer?.release()
                surfaceRenderer = null
            }

            if (surfaceRenderer == null) {
                // Each new renderer is initialized on the companion handler shared by all
                // sessions, and the atomic counter gives it a log id distinct across sessions.
                val mainSurfaceRenderer = GlFrameController(sharedSurfaceExecutor)
                mainSurfaceRenderer.initialize(sharedContext, sharedSurfaceSize.width, sharedSurfaceSize.height, handler)
                mainSurfaceRenderer.setLogId(sequenceCount.getAndIncrement())
                surfaceRenderer = mainSurfaceRenderer
            } else {
                surfaceRenderer!!.resize(sharedSurfaceSize.width, sharedSurfaceSize.height)
            }
        }

        // True only when the session is Retained for the same stream id; together with
        // retainFramePipeline it selects the branch below.
        val firstStart = (this.streamId == streamId) && state == WakeLockState.Retained

        surfaceRenderer?.clearPending()

        if (!firstStart && retainFramePipeline.not()) {
            // Same stream and still Acquired: flush only drops queued buffers, so the codec keeps
            // its earlier configuration and the format argument is not applied to it.
            if (matchesStreamId(streamId)) {
                // reuse
                if (debugLogging) {
                    Log.d(logTag, "start. reuse.")
                }
                codec.flush()
            } else {
                if (debugLogging) {
                    Log.d(logTag, "start. try configure. lifecycle:$state")
                }
                // Reset returns the codec to its uninitialized state, so configure can follow
                // whether the codec was running, stopped or never configured.
                if (state != WakeLockState.Released) {
                    codec.reset()
                    state = WakeLockState.Abandoned
                }

                val renderView = surfaceRenderer?.getSurface()

                try {
                    codec.configure(format, renderView, null, 0)
                } catch (codecException: MediaCodec.CodecException) {
                    // After CodecRecovery.recover, the retry sets a frame rate of 30 on the
                    // caller's own format object, which the caller therefore sees afterwards; a
                    // second CodecException is not caught.
                    CodecRecovery.recover(codec, codecException)

                    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)

                    codec.configure(format, renderView, null, 0)
                }
                // If start fails, startCodec rethrows, and streamId, state and lastMarkTime below
                // are not updated.
                startCodec()
            }
        } else {
            if (debugLogging) {
                Log.d(logTag, "start. use retained. $retainFramePipeline, adaptivePlayback $adaptivePlayback")
            }
            if (state == WakeLockState.Retained || retainFramePipeline) {
                // With adaptive playback the running codec goes straight to reset. An
                // IllegalStateException from stop is only logged, and the reset still runs.
                if (!adaptivePlayback) {
                    try {
                        // to stop codec
                        codec.stop()
                        state = WakeLockState.Abandoned
                    } catch (illegalStateException: IllegalStateException) {
                        Log.e(logTag, "decoder stop failed.")
                        illegalStateException.printStackTrace()
                    }
                }
                // One retry: if reset or configure throws an IllegalStateException, the codec is
                // reset and configured again. Because startCodec sits in finally, it is attempted
                // even when the retry throws.
                try {
                    if (state != WakeLockState.Released) {
                        codec.reset()
                    }
                    codec.configure(format, surfaceRenderer?.getSurface(), null, 0)

                } catch (illegalStateException: IllegalStateException) {
                    illegalStateException.printStackTrace()
                    Log.e(logTag, "decoder configure failed. retry reset and configure codec state $state. w:${sharedSurfaceSize?.width}, h:${sharedSurfaceSize?.height}")
                    if (state != WakeLockState.Released) {
                        codec.reset()
                    }
                    codec.configure(format, surfaceRenderer?.getSurface(), null, 0)
                } finally {
                    startCodec()
                }
            }
            // This is reached on this branch only after the codec was restarted above.
            state = WakeLockState.Acquired
        }
        this.streamId = streamId
        if (state != WakeLockState.Acquired) {
            state = WakeLockState.Acquired
        }
        lastMarkTime = System.currentTimeMillis()

        if (debugLogging) {
            Log.d(logTag, "mark $codecName, $alias, $lastMarkTime, $streamId, latency ${System.currentTimeMillis() - startCodecTime}")
        }
    }

    /**
     * Both operands are evaluated because and does not short-circuit; neither has side effects.
     */
    private fun matchesStreamId(streamId: Int) = (this.streamId == streamId) and isAcquired()

    private fun isAcquiredState(): Boolean {
        return state == WakeLockState.Acquired
    }

    private fun isRetainedState(): Boolean {
        return state == WakeLockState.Retained
    }

    /**
     * Acts only on Acquired or Retained sessions and returns false for any other state. State
     * becomes Abandoned and the renderer is abandoned before stop is tried, so a stop that throws
     * still leaves the session Abandoned while returning false.
     */
    fun abandon(): Boolean {
        if (isAcquiredState() || isRetainedState()) {
            val started = System.currentTimeMillis()
            Log.d(logTag, "abandon:$this")
            state = WakeLockState.Abandoned
            surfaceRenderer?.abandon()
            // Codec이 release 된 후에 stop을 호출하면 illegal error발생함.
            try {
                codec.stop()
            } catch (illegalStateException: IllegalStateException) {
                Log.e(logTag, "decoder abandon failed.")
                illegalStateException.printStackTrace()
                return false
            }
            if (debugLogging) {
                Log.d(logTag, "abandon. just move state to retained $codecName, $alias, lifecycle $state, latency ${System.currentTimeMillis() - started}")
            }
            return true
        }
        return false
    }

    /**
     * Needs a recorded configFormat, and returns false if any of the six lookups throws. True only
     * when MIME, channel count and sample rate all match. Example: stored audio/mp4a-latm with 2
     * channels at 44100 Hz against the same MIME with 2 channels at 48000 Hz gives false. A format
     * recorded from video holds channel count -1 and so does not match a positive count.
     */
    fun isFormatReusableAudio(compareFormat: MediaFormat): Boolean {
        if (codec == null) {
            return false
        }

        val currentFormat = configFormat ?: return false

        val oldMimeType = try {
            currentFormat.getString(MediaFormat.KEY_MIME)
        } catch (e: Exception) {
            Log.d(logTag, "compareFormatReusableAudio has no oldMimeType")
            return false
        }

        val oldChannelCount = try {
            currentFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        } catch (e: Exception) {
            Log.d(logTag, "compareFormatReusableAudio has no oldChannelCount")
            return false
        }

        val oldSampleRate = try {
            currentFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        } catch (e: java.lang.Exception) {
            Log.d(logTag, "compareFormatReusableAudio has no oldSampleRate")
            return false
        }

        val newMimeType = try {
            compareFormat.getString(MediaFormat.KEY_MIME)
        } catch (e: Exception) {
            Log.d(logTag, "compareFormatReusableAudio has no newMimeType")
            return false
        }

        val newChannelCount = try {
            compareFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        } catch (e: Exception) {
            Log.d(logTag, "compareFormatReusableAudio has no newChannelCount")
            return false
        }

        val newSampleRate = try {
            compareFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        } catch (e: Exception) {
            Log.d(logTag, "compareFormatReusableAudio has no newSampleRate")
            return false
        }

        val reuseCodec = oldMimeType == newMimeType && oldChannelCount == newChannelCount && oldSampleRate == newSampleRate

        if (debugLogging) {
            Log.d(logTag, "=================================== compareFormatReusableAudio old $oldMimeType, $oldChannelCount, $oldSampleRate" + ",new $newMimeType, $newChannelCount, $newSampleRate result $reuseCodec" + " =================================== $this")
        }

        return reuseCodec
    }

    /**
     * Returns false when no format is recorded yet. It also returns false when a renderer holds an
     * EGL context that differs from the sharedContext passed in; if either context is null, that
     * check is skipped.
     */
    fun isFormatReusableVideo(compareFormat: MediaFormat, sharedContext: EGLContext?, sharedSurfaceSize: Size?): Boolean {
        if (codec == null) {
            return false
        }

        val currentFormat = configFormat ?: return false

        surfaceRenderer?.let { renderer ->
            sharedContext?.let { context ->
                if (renderer.getEglContext() != null) {
                    if (context != renderer.getEglContext()) {
                        Log.d(logTag, "compareFormatReusableVideoSurface different shared context")
                        return false
                    }
                }
            }
        }

        val oldMimeType = try {
            currentFormat.getString(MediaFormat.KEY_MIME)
        } catch (e: Exception) {
            Log.d(logTag, "compareFormatReusableVideoSurface has no oldMimeType")
            return false
        }

        // Missing max sizes fall back to -1 instead of failing, because these values only feed the
        // log line in the else branch.
        val oldMaxWidth = try {
            if (currentFormat.containsKey(MediaFormat.KEY_MAX_WIDTH)) {
                currentFormat.getInteger(MediaFormat.KEY_MAX_WIDTH)
            } else {
                -1
            }
        } catch (e: java.lang.Exception) {
            Log.d(logTag, "compareFormatReusableVideoSurface has no oldWidth")
            -1
        }

        val oldMaxHeight = try {
            if (currentFormat.containsKey(MediaFormat.KEY_MAX_HEIGHT)) {
                currentFormat.getInteger(MediaFormat.KEY_MAX_HEIGHT)
            } else {
                -1
            }
        } catch (e: java.lang.Exception) {
            Log.d(logTag, "compareFormatReusableVideoSurface has no oldHeight")
            -1
        }

        val newMimeType = try {
            compareFormat.getString(MediaFormat.KEY_MIME)
        } catch (e: Exception) {
            Log.d(logTag, "compareFormatReusableVideoSurface has no newMimeType")
            return false
        }

        val newMaxWidth = try {
            if (compareFormat.containsKey(MediaFormat.KEY_MAX_WIDTH)) {
                compareFormat.getInteger(MediaFormat.KEY_MAX_WIDTH)
            } else {
                -1
            }
        } catch (e: java.lang.Exception) {
            Log.d(logTag, "compareFormatReusableVideoSurface has no oldWidth")
            -1
        }

        val newMaxHeight = try {
            if (compareFormat.containsKey(MediaFormat.KEY_MAX_HEIGHT)) {
                compareFormat.getInteger(MediaFormat.KEY_MAX_HEIGHT)
            } else {
                -1
            }
        } catch (e: java.lang.Exception) {
            Log.d(logTag, "compareFormatReusableVideoSurface has no oldHeight")
            -1
        }

        // Equal MIME types return true whatever the sizes, rotation or color format. The else
        // branch compares and logs the remaining fields, and every path through it returns false,
        // since its result is again the MIME equality that already failed.
        return if (oldMimeType == newMimeType) {
            Log.d(logTag, "compareFormatReusableVideoSurface reuseCodec adaptive playback")
            true
        } else {
            Log.d(logTag, "compareFormatReusableVideoSurface try compare width, height. old maxWidth $oldMaxWidth, $oldMaxHeight, $oldMimeType, new maxwidth $newMaxWidth, $newMaxHeight, $newMimeType")

            val oldWidth = try {
                currentFormat.getInteger(MediaFormat.KEY_WIDTH)
            } catch (e: java.lang.Exception) {
                Log.d(logTag, "compareFormatReusableVideoSurface has no oldWidth")
                return false
            }

            val oldHeight = try {
                currentFormat.getInteger(MediaFormat.KEY_HEIGHT)
            } catch (e: java.lang.Exception) {
                Log.d(logTag, "compareFormatReusableVideoSurface has no oldHeight")
                return false
            }

            val oldMaxInputSize = try {
                currentFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
            } catch (e: java.lang.Exception) {
                Log.d(logTag, "compareFormatReusableVideoSurface has no oldMaxInputSize")
                return false
            }

            val oldColorFormat = try {
                currentFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)
            } catch (e: java.lang.Exception) {
                Log.d(logTag, "compareFormatReusableVideoSurface has no oldColorFormat")
                return false
            }

            val oldRotationDegrees = try {
                if (currentFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    currentFormat.getInteger(MediaFormat.KEY_ROTATION)
                } else {
                    0
                }
            } catch (e: java.lang.Exception) {
                0
            }

            val newWidth = try {
                compareFormat.getInteger(MediaFormat.KEY_WIDTH)
            } catch (e: Exception) {
                Log.d(logTag, "compareFormatReusableVideoSurface has no newWidth")
                return false
            }

            val newHeight = try {
                compareFormat.getInteger(MediaFormat.KEY_HEIGHT)
            } catch (e: Exception) {
                Log.d(logTag, "compareFormatReusableVideoSurface has no newHeight")
                return false
            }

            val newMaxInputSize = try {
                compareFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
            } catch (e: Exception) {
                Log.d(logTag, "compareFormatReusableVideoSurface has no newMaxInputSize")
                return false
            }

            val newColorFormat = try {
                compareFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)
            } catch (e: Exception) {
                Log.d(logTag, "compareFormatReusableVideoSurface has no newColorFormat")
                return false
            }

            val newRotationDegrees = try {
                if (compareFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    compareFormat.getInteger(MediaFormat.KEY_ROTATION)
                } else {
                    0
                }
            } catch (e: Exception) {
                0
            }

            val reuseCodec = oldMimeType == newMimeType

            if (debugLogging) {
                Log.d(logTag, "=================================== compareFormatReusableVideo old $oldMimeType, $oldWidth, $oldHeight, $oldMaxInputSize, $oldColorFormat, $oldRotationDegrees" + " new $newMimeType, $newWidth, $newHeight, $newMaxInputSize, $newColorFormat, $newRotationDegrees result $reuseCodec" + " =================================== $this")
            }

            reuseCodec
        }
    }

    /**
     * Compares signs instead of narrowing the Long difference to Int, which could overflow.
     * Example: 1000 against 400 gives 1, so a sort puts the session marked longest ago first.
     */
    override fun compareTo(other: CodecSession): Int {
        val interval = lastMarkTime - other.lastMarkTime

        return if (interval > 0) 1 else if (interval < 0) -1 else 0
    }

    /**
     * Repeat calls return early through the released flag and the state check. abandon runs first,
     * so an Acquired or Retained codec is stopped before codec.release. In other states abandon
     * returns false and the codec is released directly.
     */
    fun release() {
        if (released) return
        if (isNotReleased.not()) return
        released = true
        val started = System.currentTimeMillis()
        abandon()
        releaseCodec()
        if (debugLogging) {
            Log.d(logTag, "release $codecName, $alias, latency ${System.currentTimeMillis() - started}, lifecycle $state")
        }
    }

    companion object {
        /**
         * Constant false, so every debugLogging block is skipped; the Log calls outside those
         * blocks still run.
         */
        private val debugLogging = false
        /**
         * Shared by all sessions, so getAndIncrement hands each new renderer a distinct log id
         * even when sessions configure at the same time.
         */
        private var sequenceCount = AtomicInteger(0)

        /**
         * Started on the first use of handler, then shared by all sessions; the thread priority
         * comes from ThreadPriority.MAIN_VIDEO_FRAME.
         */
        private val handlerThread by lazy {
            HandlerThread("decoderFrameThread", ThreadPriority.MAIN_VIDEO_FRAME.getPriority()).also {
                it.start()
            }
        }
        private val handler by lazy {
            Handler(handlerThread.looper)
        }
    }
}
