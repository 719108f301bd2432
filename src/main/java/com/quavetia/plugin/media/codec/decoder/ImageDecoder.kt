/*
 * Presents a still image as a video source: the image is decoded once into a shared YUV 4:2:0
 * frame, and that same frame is re-stamped with new positions and timestamps for drains, seeks and
 * direct frame requests. Caller requests become messages for a Handler on a given looper or on an
 * own HandlerThread, and DecoderHandler dispatches them to renderFrame, drainLoop, seekRequest,
 * processSeek and the clear and release steps. Frames, timeline events, end-of-range signals and
 * drain signals go out through Rx subjects. applySeekPolicy blocks its caller on resultGate until
 * processSeek, on the decoder thread, stores a result and opens it, or until 1000 ms pass. In
 * flipped mode (refreshImageSource) a pending callback can swap in a scaled image source at the
 * next drain.
 */
package com.quavetia.plugin.media.codec.decoder

import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import android.util.Size
import com.quavetia.plugin.media.codec.common.AudioChunk
import com.quavetia.plugin.media.codec.common.AudioChunk.FadeMode
import com.quavetia.plugin.media.codec.common.ConfigUtil
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.MediaNormalizer
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.decoder.ClipSettings.ChangeSourceParam
import com.quavetia.plugin.media.codec.decoder.ClipSettings.DrainTimeline
import com.quavetia.plugin.media.codec.decoder.ClipSettings.FrameFormat
import com.quavetia.plugin.media.codec.decoder.SeekTarget.SeekPolicy
import com.quavetia.plugin.media.codec.decoder.SeekTarget.SeekPolicy.Next as NextSeekPolicy
import com.quavetia.plugin.media.codec.decoder.SeekTarget.SeekPolicy.Prev as PrevSeekPolicy
import com.quavetia.plugin.media.codec.decoder.SeekTarget.TimeSeekTarget
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.config.FrameRate
import com.quavetia.plugin.media.model.FileUri
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * By default, renderFrame applies imageSizeFn and resizeBitmapFn to srcFilePath. filepath is only
 * the path tried for a raw YUV file and the name recorded on the frame. hashInfo tags every
 * emitted frame, timeline event and end signal, and setStartIndex replaces it.
 */
class ImageDecoder(
    filepath: String,
    private var hashInfo: Int,
    var loop: Boolean,
    var looper: Looper?,
    private var srcFilePath: String,
    imageSizeFn: (String) -> SizeCompat,
    resizeBitmapFn: (String) -> Bitmap,
    getNormalizedPathForEncode: (String, String, Int) -> String,
    isPip: Boolean
) : VideoDecoder2 {

    private var filepath = filepath

    /**
     * getNormalizedPathForEncode builds the scaled file's path from the source path, a suffix and
     * the size limit; refreshImageSource uses it.
     */
    private val imageSize = imageSizeFn
    private val resizeBitmap = resizeBitmapFn
    private val normalizedPath = getNormalizedPathForEncode
    /**
     * pip decoders skip the pacing on VideoDecoder2.conditionVariable in flipped-mode drains.
     */
    private val pip = isPip

    /**
     * The tag is built from the first hashInfo and does not follow later setStartIndex calls.
     */
    private val log: String = ImageDecoder::class.java.simpleName + "_" + hashInfo

    /**
     * Positions are media time divided by speed. endUs starts at Long.MAX_VALUE, so a drain has no
     * end until setEndTime is called. offsetUs is the default time for decodeNextFrames and takes
     * part in renderFrame's seekTs.
     */
    private var speed: Double = 1.0
    private var startUs: Long = 0
    private var endUs: Long = Long.MAX_VALUE
    private var offsetUs: Long = 0L

    /**
     * Every emission is the same DecodedFrame instance, and later drains or seeks overwrite its
     * position and timestamp.
     */
    private val yuvFlow: PublishSubject<DecodedFrame?> = PublishSubject.create()

    private val drainFlow: PublishSubject<AudioChunk?> = PublishSubject.create()

    private val formatFlow: BehaviorSubject<MediaFormat> = BehaviorSubject.create()

    private val formatPairFlow: BehaviorSubject<Pair<Int, MediaFormat>> = BehaviorSubject.create()

    /**
     * Receives isReady() once for each prepare call.
     */
    private val flagFlow: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Receives hashInfo when a drain reaches endUs (real-time mode) or passes it (flipped mode).
     */
    private val countFlow: PublishSubject<Int?> = PublishSubject.create()

    /**
     * Carries one timeline event per drained frame, plus forced-flush events after seeks.
     */
    private val frameFlow: PublishSubject<DrainTimeline?> = PublishSubject.create()

    private val indexFlow: PublishSubject<Int?> = PublishSubject.create()

    private val messageFlow: PublishSubject<String?> = PublishSubject.create()

    private var refreshImageSource = false
    private var released = false
    /**
     * Both stay 0 and are what getFrameCount and renderedFrames report.
     */
    private val bufferCount = 0
    private val maxBuffers = 0

    /**
     * Given a start time and the frame rate, returns an offset that resume adds to seekBaseUs; the
     * default adds nothing.
     */
    private var timeMapper: (Long, Int) -> Long = { _, _ -> 0L }

    // 共享的 YUV 帧
    private var yuvFrame: DecodedFrame? = null

    /**
     * Set by refreshImageSource when the image is too large. The next flipped-mode drain runs it
     * once and then clears it. pendingSourcePath holds the scaled path while that source is in
     * use.
     */
    private var pendingCallback: (() -> Unit)? = null
    private var pendingSourcePath: String? = null

    // Seek/Drain 状态（在 decoder 后台线程中访问）
    private var lastPositionUs: Long = -1L
    /**
     * seekBaseUs is the media time where the current drain starts, set by resume. lastDrainUs has
     * two units: in flipped mode it is the media time of the last emitted frame, in real-time mode
     * a System.nanoTime() origin. -1 means the next drain starts fresh.
     */
    private var seekBaseUs: Long = 0L
    private var lastDrainUs: Long = -1L

    // 最近一次按时间 seek 的目标时间
    private val pendingSeekUs = AtomicLong(-1L)
    /**
     * Real-time sleep between drain steps, recomputed from frameRate by resume.
     */
    private var frameIntervalNs: Long = 33_333_333L // 30fps
    private val bufferSize: Int = 4096
    /**
     * One AudioChunk is reused for every drain step, and only its timestamp changes.
     */
    private val drainSignal = AudioChunk()
    /**
     * Set by pauseCodec and setListener, cleared by resume and flush2. drainLoop checks it on
     * entry and after each loop pass.
     */
    private val cancelled = AtomicBoolean(false)
    /**
     * The startUs/endUs pair that resume saved before narrowing the range for a loop; pauseCodec
     * puts it back.
     */
    private var pendingDrain: VideoDecoder2.LoopData? = null
    /**
     * The handshake between applySeekPolicy on the caller's thread and processSeek on the decoder
     * thread.
     */
    private val resultGate = FrameSyncController()
    /**
     * Only created when no looper was passed in; releaseResources quits it.
     */
    private var decoderThread: HandlerThread? = null
    private var handler: DecoderHandler? = null

    /**
     * Reports no position here; getPosition returns lastPositionUs instead.
     */
    override fun getCurrentPosition(): Long? = null

    /**
     * Each value is used as Message.what. PREPARE, INIT, READY_EARLY and CHANGE_SOURCE all end in
     * renderFrame, and PAUSE does nothing.
     */
    private enum class DecoderMessage(val value: Int) {
        PREPARE(0),
        READY_EARLY(1),
        INIT(2),
        DRAIN(3),
        SEEK(4),
        CHANGE_SOURCE(5),
        PAUSE(6),
        CLEAR_RESOURCE(7),
        RELEASE(8)
    }

    /**
     * All queued work runs in order on this one looper, so the decoder state fields are touched
     * from there, apart from the executor tasks and the synchronous getOrCreateFrame path.
     */
    init {
        if (this.looper == null) {
            decoderThread = HandlerThread("decoder_$hashInfo").also { it.start() }
            this.looper = decoderThread!!.looper
        }
        handler = this.looper?.let { DecoderHandler(it, this) }
    }

    /**
     * Flipped mode uses the rate from DefaultSettings; otherwise 30 fps.
     */
    private val frameRate: Int
        get() = if (refreshImageSource) DefaultSettings.instance.frameRate else FrameRate.F30.fps

    /**
     * Runs on the decoder thread for RELEASE. Completing yuvFlow ends frame delivery to its
     * subscribers. quitSafely still lets messages that are already due finish.
     */
    private fun releaseResources() {
        yuvFrame?.release()
        yuvFrame = null
        lastPositionUs = -1L
        yuvFlow.onComplete()
        decoderThread?.let {
            it.quitSafely()
            decoderThread = null
        }
    }

    /**
     * Has two modes. In flipped mode, each DRAIN message emits one frame stepped in media time and
     * posts the next DRAIN, so the pace comes from the thread and the shared condition rather than
     * the clock. Otherwise, frame times follow the wall clock scaled by speed. The LoopData
     * argument is not read.
     */
    private fun drainLoop(s: VideoDecoder2.LoopData?) {
        if (cancelled.get()) return
        // Integer division: 30 fps gives 33_333 µs and 25 fps gives 40_000 µs.
        val frameIntervalUs = 1_000_000L / frameRate
        if (refreshImageSource) {
            // The source switch runs before stamping, so this frame already carries the scaled
            // image. An exception is printed, and the callback is dropped either way.
            pendingCallback?.let {
                try {
                    it.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                pendingCallback = null
            }
            // With seekBaseUs 0 at 25 fps, successive calls emit 0, 40_000, 80_000 and so on.
            lastDrainUs = if (lastDrainUs == -1L) {
                seekBaseUs
            } else {
                lastDrainUs + frameIntervalUs
            }
            // Non-pip decoders close VideoDecoder2.conditionVariable before emitting and call
            // block(10_000L) on it afterwards, so every flipped step waits on that shared object.
            if (!pip) {
                VideoDecoder2.conditionVariable.close()
            }
            // Only a time strictly past endUs ends the chain: no further DRAIN is posted. A time
            // equal to endUs is still emitted.
            if (lastDrainUs > endUs) {
                countFlow.onNext(hashInfo)
            } else {
                frameFlow.onNext(DrainTimeline(lastDrainUs, hashInfo))
                // A frame must already exist from PREPARE, INIT or a seek before a flipped drain.
                yuvFrame!!.isPaused = false
                yuvFrame!!.mediaPlayInfoKey = hashInfo
                // At speed 2.0, timestamp 1_000_000 gives position 500_000.
                yuvFrame!!.setPosition((lastDrainUs / speed).toLong())
                yuvFrame!!.setTimestamp(lastDrainUs)
                lastPositionUs = lastDrainUs
                yuvFlow.onNext(yuvFrame!!)
                handler?.sendEmptyMessage(DecoderMessage.DRAIN.value)
            }
            if (!pip) {
                VideoDecoder2.conditionVariable.block(10_000L)
            }
            return
        }
        // Elapsed wall time times speed is snapped down to a frame boundary. For example, 100 ms
        // at speed 1.0 and 30 fps gives elapsedUs 100_000, remainder 1, so signalUs is seekBaseUs
        // + 99_999.
        do {
            if (lastDrainUs == -1L) {
                lastDrainUs = System.nanoTime()
            }
            val elapsedUs = ((System.nanoTime() - lastDrainUs) / 1000 * speed).toLong()
            // 按帧间隔对齐的当前播放时间
            var signalUs = seekBaseUs + elapsedUs - elapsedUs % frameIntervalUs
            // At or past endUs the time is clamped, the end is reported, and the loop exits
            // without posting another DRAIN.
            if (signalUs >= endUs) {
                signalUs = endUs
                countFlow.onNext(hashInfo)
                break
            } else {
                // Stamping and emitting the frame happen on decodeExecutor. The timeline event and
                // the drain signal are sent from this thread and the background executor.
                VideoDecoder2.decodeExecutor.submit {
                    yuvFrame?.let {
                        it.isPaused = false
                        it.setPosition((signalUs / speed).toLong())
                        it.setTimestamp(signalUs)
                        lastPositionUs = signalUs
                        yuvFlow.onNext(it)
                    }
                }
                frameFlow.onNext(DrainTimeline(signalUs, hashInfo))
                drainSignal.timestamp = signalUs
                VideoDecoder2.backgroundExecutor.submit { drainFlow.onNext(drainSignal) }
                // Sleeps the shorter of one frame interval and the real time left to endUs. With
                // 10_000 µs of media left at speed 1.0, that is 10 ms instead of 33.3 ms; it never
                // goes below zero.
                val remainingUs = ((endUs - signalUs) / speed).toLong().coerceAtLeast(0L)
                TimeUnit.NANOSECONDS.sleep(frameIntervalNs.coerceAtMost(remainingUs * 1000L))
                // Posts the next DRAIN. When loop is true, the do-while also keeps running in this
                // call until loop is cleared or cancelled is set.
                handler?.sendEmptyMessage(DecoderMessage.DRAIN.value)
            }
        } while (loop && !cancelled.get())
    }

    /**
     * The decoder is held weakly, so queued messages do not keep it alive. Once it is collected,
     * messages are dropped.
     */
    private class DecoderHandler(looper: Looper, decoder: ImageDecoder) : Handler(looper) {
        private val decoderRef = WeakReference(decoder)

        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val msgWhat: Int = msg.what
            if (msgWhat == DecoderMessage.PREPARE.value || msgWhat == DecoderMessage.INIT.value) {
                decoderRef.get()?.renderFrame()
            } else if (msgWhat == DecoderMessage.READY_EARLY.value) {
                // msg.obj is the callback from readyFrameEarly. The safe cast can only check that
                // obj is a one-argument function, and a null result is skipped.
                decoderRef.get()?.renderFrame(drainFrameCallback = {
                    (msg.obj as? (DecodedFrame) -> Unit)?.invoke(it)
                })
            } else if (msgWhat == DecoderMessage.DRAIN.value) {
                val decoder = decoderRef.get() ?: return
                val drainData = msg.obj as? VideoDecoder2.LoopData
                decoder.drainLoop(drainData)
            } else if (msgWhat == DecoderMessage.SEEK.value) {
                val seekTarget = msg.obj as? SeekTarget ?: return
                val decoder = decoderRef.get() ?: return
                // 确保帧就绪
                if (decoder.yuvFrame != null) {
                    if (decoder.yuvFrame?.isEmpty == true) {
                        decoder.renderFrame()
                    }
                } else {
                    decoder.renderFrame()
                }
                // A time seek marks the gate paused and stamps the frame asynchronously. A
                // SeekPolicy goes to processSeek, which opens the gate that applySeekPolicy waits
                // on.
                if (seekTarget is TimeSeekTarget) {
                    decoder.clearGate()
                    decoder.seekRequest(seekTarget)
                } else if (seekTarget is SeekPolicy) {
                    decoder.processSeek(seekTarget)
                }
            } else if (msgWhat == DecoderMessage.CHANGE_SOURCE.value) {
                val decoder = decoderRef.get() ?: return
                decoder.renderFrame()
            } else if (msgWhat == DecoderMessage.PAUSE.value) {
                // 静态图无需处理暂停
            } else if (msgWhat == DecoderMessage.CLEAR_RESOURCE.value) {
                // The DecodedFrame object stays assigned, so the next renderFrame reuses it rather
                // than allocating. The filepath in msg.obj is not read.
                val decoder = decoderRef.get() ?: return
                decoder.yuvFrame?.release()
                decoder.clearGate()
                decoder.lastPositionUs = -1L
            } else if (msgWhat == DecoderMessage.RELEASE.value) {
                val decoder = decoderRef.get() ?: return
                decoder.releaseResources()
            }
        }
    }

    /**
     * Resolves the target from the current position when there is one, otherwise from the policy's
     * own time. It ensures a frame exists, stamps it, publishes it on decodeExecutor, sends a
     * forced timeline event, then stores the result and opens the gate. It returns
     * ErrorResult(Idle) when no frame could be rendered.
     */
    private fun processSeek(seekTarget: SeekPolicy): BooleanResult {
        val targetUs = if (lastPositionUs >= 0L) {
            seekTarget.resolveTarget(lastPositionUs, startUs, endUs, speed)
        } else {
            when (seekTarget) {
                is NextSeekPolicy -> seekTarget.targetTimeUs
                is PrevSeekPolicy -> seekTarget.targetTimeUs
            }
        }

        seekTarget.onPreSeek?.invoke(targetUs, hashInfo)

        // A Next policy clears the gate's paused flag; a Prev policy clears its stopped flag.
        when (seekTarget) {
            is NextSeekPolicy -> resultGate.setPaused(false)
            is PrevSeekPolicy -> resultGate.setStopped(false)
        }

        if (yuvFrame == null || yuvFrame?.isEmpty == true) {
            renderFrame()
        }

        // The stamped frame is marked paused, unlike drained frames.
        val result: BooleanResult = yuvFrame?.let {
            it.isPaused = true
            it.setPosition((targetUs / speed).toLong())
            it.setTimestamp(targetUs)
            lastPositionUs = targetUs
            BooleanResult.SuccessResult()
        } ?: BooleanResult.ErrorResult(DecodeResult.Idle)

        // The listener and yuvFlow run after this method returns, and they see whatever position
        // the frame holds by then.
        VideoDecoder2.decodeExecutor.submit {
            yuvFrame?.let {
                seekTarget.listener?.invoke(it)
                yuvFlow.onNext(it)
            }
        }

        if (result is BooleanResult.SuccessResult) {
            emitFrameEvent(targetUs, forceFlush = true, adjuster = seekTarget.adjuster)
        }

        // The result is stored before the gate opens, so the waiting caller reads this seek's
        // result.
        resultGate.setResumeResult(result)
        resultGate.getCondition().open()

        return result
    }

    /**
     * Does not touch resultGate. The target is kept in pendingSeekUs for a later showFrame. If no
     * frame exists when the executor task runs, nothing is emitted and the listener is not called.
     * A timeline event is sent only with forceFlush.
     */
    private fun seekRequest(seekTarget: TimeSeekTarget) {
        val targetUs = seekTarget.localPresentationTime
        seekTarget.onPreSeek?.invoke(targetUs, hashInfo)
        pendingSeekUs.set(targetUs)
        VideoDecoder2.decodeExecutor.submit {
            yuvFrame?.let {
                val ts = targetUs
                it.isPaused = true
                it.setPosition((ts / speed).toLong())
                it.setTimestamp(ts)
                lastPositionUs = ts
                yuvFlow.onNext(it)
                seekTarget.listener?.invoke(it)
                if (seekTarget.forceFlush) {
                    emitFrameEvent(ts, forceFlush = true)
                }
            }
        }
    }

    /**
     * Renders synchronously on the calling thread when needed. It returns DecodedFrame.empty()
     * when rendering left no frame.
     */
    private fun getOrCreateFrame(timeUs: Long): DecodedFrame {
        if (yuvFrame == null || yuvFrame?.isEmpty == true) renderFrame()
        return yuvFrame?.also {
            it.setPosition((timeUs / speed).toLong())
            it.setTimestamp(timeUs)
            lastPositionUs = timeUs
        } ?: DecodedFrame.empty()
    }

    /**
     * Marks resultGate as paused.
     */
    private fun clearGate() {
        resultGate.setPaused(true)
    }

    fun getSpeed(): Double = speed

    /**
     * check throws IllegalStateException when srcFilepath is missing. Unchanged paths return
     * early. Otherwise the clear is queued before the render, so the new paths load into emptied
     * buffers.
     */
    override fun setChangeSource(param: ChangeSourceParam?) {
        check(param?.srcFilepath != null) { "ImageDecoder change source must has srcFilepath(bitmap path)" }
        if (filepath == param.filepath && srcFilePath == param.srcFilepath) return
        filepath = param.filepath
        srcFilePath = param.srcFilepath!!
        handler?.sendEmptyMessage(DecoderMessage.CLEAR_RESOURCE.value)
        handler?.sendEmptyMessage(DecoderMessage.CHANGE_SOURCE.value)
    }

    fun getWorldOffsetTimeUs(): Long = offsetUs

    /**
     * True whenever a filled frame exists, whether or not a drain is running.
     */
    override fun isPlaying(): Boolean =
        yuvFrame?.isEmpty == false

    val isReleased: Boolean get() = released

    /**
     * Without frameTime, the frame is stamped at the world offset.
     */
    override fun decodeNextFrames(index: Int, frameTime: Long?): DecodedFrame {
        val timeStamp = if (frameTime != null) { frameTime } else { offsetUs }
        return getOrCreateFrame(timeStamp)
    }

    /**
     * Runs on the caller's thread. It first closes the gate so the wait belongs to this seek, and
     * drops queued drains and seeks. Called on the decoder's own looper, the wait would run out,
     * because SEEK is handled only after this returns.
     */
    override fun applySeekPolicy(target: SeekPolicy): BooleanResult {
        resultGate.getCondition().close()
        handler?.removeMessages(DecoderMessage.DRAIN.value)
        handler?.removeMessages(DecoderMessage.SEEK.value)
        val targetUs = if (lastPositionUs >= 0L) {
            target.resolveTarget(lastPositionUs, startUs, endUs, speed)
        } else {
            when (target) {
                is NextSeekPolicy -> target.targetTimeUs
                is PrevSeekPolicy -> target.targetTimeUs
            }
        }
        // Refused without queuing anything: with endUs 5_000_000, a Next target of 5_000_000
        // returns Completed. A Prev target at or before startUs returns Paused.
        val localFlag: DecodeResult? = when (target) {
            is NextSeekPolicy -> if (targetUs >= endUs) DecodeResult.Completed else null
            is PrevSeekPolicy -> if (targetUs <= startUs) DecodeResult.Paused else null
            else -> null
        }
        localFlag?.let {
            return BooleanResult.ErrorResult(it)
        }
        val msg = handler?.obtainMessage(DecoderMessage.SEEK.value)
        msg?.obj = target
        msg?.let { handler!!.sendMessage(it) }
        try {
            resultGate.getCondition().block(1000L)
        } catch (ex: Exception) {
        }
        // After the wait, or after 1000 ms, returns getResumeResult(), or UnexpectedError when
        // that is null.
        return resultGate.getResumeResult() ?: BooleanResult.ErrorResult(DecodeResult.UnexpectedError("result is null"))
    }

    /**
     * If a PREPARE, INIT or READY_EARLY message is already queued, this callback is not queued and
     * will not be called. targetTimeUs, transitionDecodeType and isLast are not read.
     */
    override fun readyFrameEarly(
        targetTimeUs: Long,
        transitionDecodeType: FrameFormat,
        isLast: Boolean,
        callback: ((DecodedFrame) -> Unit)?
    ) {
        handler?.run {
            removeMessages(DecoderMessage.SEEK.value)
            removeMessages(DecoderMessage.DRAIN.value)
            if (!hasMessages(DecoderMessage.READY_EARLY.value) && !hasMessages(DecoderMessage.PREPARE.value) && !hasMessages(DecoderMessage.INIT.value)) {
                val message = obtainMessage(DecoderMessage.READY_EARLY.value)
                message.obj = callback
                sendMessage(message)
            }
        }
    }

    /**
     * A disabled decoder is released: while it is, pauseCodec, showFrame, flush2, resume and
     * setListener return at once.
     */
    override fun setEnabled(enable: Boolean) {
        this.released = !enable
    }

    override fun observeFormat(): BehaviorSubject<Pair<Int, MediaFormat>> = formatPairFlow

    override fun isReady(): Boolean = yuvFrame?.isEmpty == false

    /**
     * pauseCodec runs only when paused is true.
     */
    fun pauseIfRequested(paused: Boolean) {
        if (paused) pauseCodec()
    }

    /**
     * The new value tags later frames, timeline events and end signals, but not the log tag or
     * thread name.
     */
    override fun setStartIndex(startIndex: Int) {
        hashInfo = startIndex
    }

    override fun exportTo(outPath: String): Boolean {
        Log.w(log, "saveFrame not support in imageType")
        return false
    }

    override fun setSpeed(speed: Double) {
        this.speed = speed
    }

    fun setWorldOffsetTimeUs(offset: Long) {
        offsetUs = offset
    }

    /**
     * refreshImageSource runs only on a change and before the field is updated, so frameRate still
     * reflects the old mode during that call.
     */
    override fun setFlipped(flipped: Boolean) {
        if (flipped != refreshImageSource) {
            refreshImageSource(flipped)
        }
        refreshImageSource = flipped
    }

    override fun observeLabel(): PublishSubject<String?> =
        messageFlow

    /**
     * removeCallbacksAndMessages(null) empties the queue, including posted runnables, so RELEASE
     * is then the only message waiting.
     */
    fun releaseVideo(force: Boolean) {
        handler?.run {
            removeCallbacksAndMessages(null)
            removeMessages(DecoderMessage.SEEK.value)
            removeMessages(DecoderMessage.DRAIN.value)
            sendEmptyMessage(DecoderMessage.RELEASE.value)
        }
    }

    override fun getFrameCount(): Int = bufferCount

    /**
     * A running drainLoop returns at its next cancelled check. pendingDrain is not cleared, so
     * each later pause puts back the same saved range.
     */
    override fun pauseCodec() {
        if (isReleased) return
        handler?.removeMessages(DecoderMessage.SEEK.value)
        handler?.removeMessages(DecoderMessage.DRAIN.value)
        cancelled.set(true) // 标记取消，让 drainLoop 退出
        loop = false
        // 恢复 drain 前的时间范围
        pendingDrain?.let {
            setStartTime(it.startTimeUs)
            setEndTime(it.endTimeUs)
        }
    }

    override fun observeReady(): PublishSubject<Boolean> =
        flagFlow

    /**
     * Cancels queued drains, then queues a TimeSeekTarget carrying cb for the last seekRequest
     * time, or startUs when none was made.
     */
    override fun showFrame(contextDriven: Boolean, cb: (DecodedFrame) -> Unit) {
        if (isReleased) return
        handler?.run {
            removeMessages(DecoderMessage.DRAIN.value)
            val localStartTime = if (pendingSeekUs.get() >= 0L) pendingSeekUs.get() else startUs
            val message = obtainMessage(DecoderMessage.SEEK.value)
            message.obj = TimeSeekTarget(localStartTime, true, cb)
            sendMessage(message)
        }
    }

    /**
     * Queues CLEAR_RESOURCE behind any messages that are already waiting.
     */
    override fun clearResource(filepath: String?, force: Boolean) {
        handler?.run {
            obtainMessage(DecoderMessage.CLEAR_RESOURCE.value).apply {
                obj = filepath ?: ""
                sendMessage(this)
            }
        }
    }

    override fun setEndTime(endTime: Long) {
        endUs = endTime
    }

    override fun setStartTime(startTime: Long) {
        startUs = startTime
    }

    /**
     * INIT renders the frame if it is empty and restamps it at renderFrame's seekTs.
     */
    override fun flush2() {
        if (isReleased) return
        cancelled.set(false)
        handler?.sendEmptyMessage(DecoderMessage.INIT.value)
    }

    override fun getFrameAt(timeUs: Long): DecodedFrame = getOrCreateFrame(timeUs)

    override fun observeProgress(): PublishSubject<Int?>? =
        indexFlow

    override fun getEndTime(): Long = endUs

    override fun observeState(): PublishSubject<DecodedFrame?> = yuvFlow

    override fun observeTimeline(): PublishSubject<DrainTimeline?> = frameFlow

    fun getStartTime(): Long = startUs

    override fun getIndex(): Int = hashInfo

    override fun observeMediaFormat(): BehaviorSubject<MediaFormat>? = formatFlow

    /**
     * Clamps the start: with s 0 and startUs 2_000_000, the drain base is 2_000_000 plus the
     * timeMapper offset. At 30 fps, frameIntervalNs is 33_333_333. The range is changed before
     * DRAIN is sent because drainLoop reads endUs. With data, the range is narrowed and looping
     * turns on; without it, each drain call runs one pass and re-posts DRAIN.
     */
    override fun resume(s: Long, data: VideoDecoder2.LoopData?, drainTextureType: DecoderMode) {
        if (isReleased) return
        val start = if (s < startUs) startUs else s
        seekBaseUs = start
        seekBaseUs += timeMapper(seekBaseUs, frameRate)
        frameIntervalNs = 1_000_000_000L / frameRate
        lastDrainUs = -1L
        cancelled.set(false)
        clearGate()
        handler?.removeMessages(DecoderMessage.SEEK.value)
        handler?.removeMessages(DecoderMessage.DRAIN.value)
        val message = handler?.obtainMessage(DecoderMessage.DRAIN.value)
        if (data != null) {
            // 记下原时间范围，pause 时恢复
            pendingDrain = VideoDecoder2.LoopData(startUs, endUs)
            setStartTime(data.startTimeUs)
            setEndTime(data.endTimeUs)
            message?.obj = data
            loop = true
        } else {
            loop = false
        }
        message?.let { handler?.sendMessage(it) }
    }

    val renderedFrames: Int
        get() = maxBuffers

    /**
     * Passing null restores a zero offset.
     */
    override fun setWorldOffsetTimeUsByFps(fn: ((Long, Int) -> Long)?) {
        timeMapper = fn ?: { _, _ -> 0L }
    }

    override fun observeEffects(): PublishSubject<AudioChunk?>? = drainFlow

    fun isFlipped(): Boolean = refreshImageSource

    fun getTimeMapper(): (Long, Int) -> Long = timeMapper

    /**
     * Cancels any drain and drops queued drains and seeks. A null target, or one past endUs, stops
     * there. cancelled stays set until resume or flush2.
     */
    override fun setListener(s: TimeSeekTarget?) {
        if (isReleased) return
        cancelled.set(true)
        handler?.removeMessages(DecoderMessage.DRAIN.value)
        handler?.removeMessages(DecoderMessage.SEEK.value)
        if (s == null || s.localPresentationTime > endUs) return
        val message = handler?.obtainMessage(DecoderMessage.SEEK.value)
        message?.obj = s
        message?.let { handler!!.sendMessage(it) }
    }

    override fun observeStatus(): PublishSubject<Int?>? = countFlow

    override fun setEffect(target: ScaleStrategy?) {
    }

    /**
     * Returns a new, empty MediaFormat on each call.
     */
    override fun getMediaFormat(): MediaFormat =
        MediaFormat()

    override fun setVoiceChangeAssetPath(assetPath: String?) { /* Image 类型不支持音频，忽略 */ }

    override fun setVoiceChangeId(id: Int) { /* Image 类型不支持音频，忽略 */ }

    override fun setStartAudioOffset(offset: Long) { /* Image 类型不支持音频，忽略 */ }

    override fun setStartAudioFilter(mode: FadeMode?) {
    }

    override fun setOutRotation(rotation: Rotation) {
    }

    override fun setAudioEnabled(enabled: Boolean) {
    }

    fun hasAudio(): Boolean {
        return false
    }

    override fun setSrcRotation(rotation: Rotation?) {
    }

    /**
     * Both go through the same queue, so isReady() is read after the PREPARE render. A failed
     * decode reports false.
     */
    override fun prepare() {
        handler?.sendEmptyMessage(DecoderMessage.PREPARE.value)
        // Ready once the frame is made, as the video decoders report on observeReady.
        handler?.post { flagFlow.onNext(isReady()) }
    }

    override fun setEndAudioFilter(mode: FadeMode?) {
    }

    override fun setAudioAmpRate(rate: Double) {
    }

    /**
     * Writes the order field declared further down.
     */
    override fun setOrder(order: Int) {
        this.order = order
    }

    override fun setEndAudioTime(timestamp: Long) { /* Image 类型不支持音频，忽略 */ }

    override fun setReversed(reverse: Boolean) { /* Image 类型不支持倒放，忽略 */ }

    override fun start() {
    }

    fun releaseFrame() {}

    /**
     * 图片尺寸超出限制时，准备在下一次 drain 时切换为缩放后的图片源
     */
    private fun refreshImageSource(refresh: Boolean) {
        // 使用ImageUtils获取图片信息并计算合适的尺寸
        val originalSize = ImageUtils.getImageSize(FileUri.getOrCreate(srcFilePath).uri)
        val ratio = originalSize.width.toFloat() / originalSize.height
        var targetSize = originalSize
        val range = (if (ratio > 1) {
            DefaultSettings.instance.dimension * ratio
        } else {
            DefaultSettings.instance.dimension / ratio
        }).toInt()
        val exceedLimit = refresh && ConfigUtil.maxSideOf(originalSize) >= range
        if (exceedLimit) {
            // Deferred: runs on the decoder thread at the next flipped-mode drain, with optional
            // Latency timing around the work.
            pendingCallback = {
                if (Latency.isEnabled()) {
                    Latency.Start.create().apply {
                        key = "refreshImageSource"
                        Latency.start(key = this.key, increment = this.increment)
                    }
                }
                val extension = File(filepath).extension
                val suffix = if (extension.isEmpty()) "" else ".$extension"
                var normBitmapPath = normalizedPath(srcFilePath, suffix, range)
                if (File(normBitmapPath).exists().not()) {
                    // No scaled file yet: normalizeImage builds one, decoding the source scaled to
                    // range or else at full size. targetSize follows that bitmap, and if no path
                    // comes back, normBitmapPath stays the computed one.
                    val normalized = MediaNormalizer.ImageNormalizeTask.normalizeImage(
                        srcFilePath,
                        { extensionIn: String -> normalizedPath(srcFilePath, extensionIn, range) },
                        { uri: Uri ->
                            val decoded = ImageUtils.decodeScaledBitmap(uri, range)
                                ?: ImageUtils.decodeUriBitmap(PluginConfig.appContext, uri)
                            decoded?.let { targetSize = Size(it.width, it.height) }
                            decoded
                        }
                    )
                    normalized.first?.let { normBitmapPath = it }
                } else {
                    // An existing scaled file is reused, and its size is computed to fit range
                    // rather than decoded.
                    targetSize = ImageUtils.computeFitSize(originalSize, range)
                }
                yuvFrame?.let {
                    // The buffers are released first so renderFrame refills them from the new
                    // source.
                    it.release()
                    it.sourceName = normBitmapPath
                }
                pendingSourcePath = normBitmapPath
                renderFrame(
                    normBitmapPath, null,
                    { SizeCompat.fromSize(targetSize) },
                    { path ->
                        ImageUtils.decodeScaledBitmap(
                            FileUri.getOrCreate(path).uri,
                            range
                        )
                            ?: throw IllegalStateException("failed decode bitmap by uri on refreshImageSource.")
                    }
                )
                if (Latency.isEnabled()) {
                    Latency.End.create().apply {
                        key = "refreshImageSource"
                        Latency.end(
                            key = key,
                            group = group,
                            prefix = prefix,
                            error = error
                        )
                    }
                }
            }
        } else {
            // Turning flipped mode off while a scaled source is in use releases the frame buffers
            // and forgets the scaled path. Any pending switch is dropped in both cases.
            if (!refresh && pendingSourcePath != null) {
                yuvFrame?.release()
                pendingSourcePath = null
            }
            pendingCallback = null
        }
    }

    /**
     * 渲染一帧 YUV 数据到共享帧
     *
     * @param tmpPath 文件路径（默认 filepath；刷新图片源时传缩放后的路径）
     * */
    private fun renderFrame(
        tmpPath: String = filepath,
        drainFrameCallback: ((DecodedFrame) -> Unit)? = null,
        imageSizeValue: (String) -> SizeCompat = imageSize,
        resizeBitmapValue: (String) -> Bitmap = resizeBitmap
    ) {
        // renderFrame passes srcFilePath to both functions. In the refreshImageSource call, the
        // size is targetSize and the bitmap is the source decoded scaled to range. tmpPath is only
        // tried as a raw YUV file and recorded as sourceName.
        val size = imageSizeValue(srcFilePath)
        val width = size.width
        val height = size.height

        // 分配 YUV 缓冲区（一次性分配后复用）
        if (yuvFrame == null) {
            // 4:2:0 layout: 1920x1080 gives 2_073_600 luma bytes and 518_400 per chroma plane. The
            // frame is allocated once; later sources reuse it through prepareAndGetPlanes.
            val ySize = width * height
            val uvSize = ySize / 4
            yuvFrame = DecodedFrame(ySize, uvSize, uvSize)
        }

        // Takes the smaller of offsetUs and startUs: offset 0 with start 2_000_000 gives 0, and
        // offset 3_000_000 gives 2_000_000.
        val seekTs = if (offsetUs < startUs) offsetUs else startUs

        yuvFrame!!.let { frame ->
            if (frame.isEmpty) {
                // Declared as var so the planes can be replaced when the decoded size differs.
                var (y, u, v) = frame.prepareAndGetPlanes(width, height)
                var fromDisk = false
                try {
                    fromDisk = YuvFrameIo.loadYuvFile(tmpPath, width, height, y, u, v)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!fromDisk) {
                    try {
                        ImageUtils.getImageSize(FileUri.getOrCreate(srcFilePath).uri)
                        val decoded = resizeBitmapValue(srcFilePath)
                        // The planes follow the bitmap's size, while frame.size below still
                        // records the size from imageSizeValue.
                        if (decoded.width != width || decoded.height != height) {
                            // 解码尺寸与预期不同时按解码尺寸重新分配缓冲区
                            val buffers = frame.prepareAndGetPlanes(decoded.width, decoded.height)
                            y = buffers.first
                            u = buffers.second
                            v = buffers.third
                        }
                        // Decode errors are printed; the frame's buffers are then released and
                        // the frame is not stamped.
                        YuvFrameIo.fillYuvBuffers(decoded, y, u, v)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        frame.release()
                        return
                    }
                }

                frame.isPaused = false
                frame.mediaPlayInfoKey = hashInfo
                frame.size = SizeCompat(size.width, size.height)
                frame.setPosition((seekTs / speed).toLong())
                frame.setTimestamp(seekTs)
                frame.sourceName = tmpPath
            } else {
                frame.isPaused = false
                frame.setPosition((seekTs / speed).toLong())
                frame.setTimestamp(seekTs)
            }
        }
        // The READY_EARLY callback runs only after a successful fill or restamp; a failed decode
        // has already returned above.
        val current = yuvFrame
        if (current != null && drainFrameCallback != null) {
            drainFrameCallback(current)
        }
    }

    /**
     * Defaults to an unforced event with NoRateAdjuster.
     */
    private fun emitFrameEvent(
        timestamp: Long,
        forceFlush: Boolean = false,
        adjuster: FrameAdjuster = FrameAdjuster.RateAdjuster.NoRateAdjuster,
    ) {
        frameFlow.onNext(DrainTimeline(timestamp, hashInfo, forceFlush, adjuster))
    }

    private var order = 0

    override fun getFilepath(): String? = filepath

    /**
     * -1 before the first stamp and after CLEAR_RESOURCE.
     */
    override fun getPosition(): Long = lastPositionUs

    override fun getOrder(): Int = order

    /** One still frame stands for every time of the clip. */
    override fun decodeFrameAt(timeUs: Long): DecodedFrame = getOrCreateFrame(timeUs)

    /** A still image has no step decode to cancel. */
    override fun cancelStep() {}

    override fun setFlushing(value: Boolean) {}

    /**
     * True once the frame was stamped at or past endUs.
     */
    override fun isCompleted(): Boolean = lastPositionUs >= endUs

    /** Stops the drain; the frame and the decoder thread stay for the next play. */
    override fun stop() = pauseCodec()

    /** The clip's length is its range (setStartTime/setEndTime). */
    override fun setDuration(duration: Long) {}

    override fun setTrimmed(trimmed: Boolean) {}
}
