/*
 * Decodes one step of a video stream with Android's MediaCodec, feeding samples from a
 * MediaExtractor until a frame passes the target-time check, and optionally draining pending
 * output afterwards. decode wraps decodeFrame and turns its exceptions into results. decodeFrame
 * pulls input buffers (through feedInput when none is free), queues each sample, and records it in
 * inputBufferQueue; each output buffer removes one record, so the queue's size tracks samples
 * still waiting for output. Whether to render, drop, loop again or stop is left to the injected
 * callbacks. decodeState and outputSeen carry state between these calls.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.util.Log
import com.quavetia.plugin.media.codec.decoder.BooleanResult
import com.quavetia.plugin.media.codec.decoder.DecodeResult
import com.quavetia.plugin.media.codec.decoder.DecoderException
import com.quavetia.plugin.media.codec.decoder.FrameQueue
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * Every decision is delegated to the constructor's functional parameters, and the codec and
 * extractor are fetched again through the two suppliers at each use. Only checkOutputBufferIndex
 * is kept as a plain parameter rather than a property.
 */
class FrameDecoder(
    val decoderCore: MediaCodecHelper,
    val decoderRetriever: ThrowingSupplier<MediaCodec>,
    val extractorRetriever: ThrowingSupplier<MediaExtractor>,
    checkOutputBufferIndex: IndexPredicate = IndexPredicate { index -> index >= 0 },
    val checkReadSize: IndexPredicate = IndexPredicate { index -> index > -1 },
    /** 获取当前帧的展示时间戳 */
    val computePresentationTimeUs: SampleTimeReader,
    /** 判断帧是否有效 */
    val checkFoundFrame: TimeValidator,
    /** 静默渲染判断 */
    val checkSilentRender: FlagChecker,
    /** 帧渲染处理器 */
    val renderFrame: EncodedFrameListener,
    val needAdvanceFrame: Validator,
    val checkNextLoop: MediaDecoder,
    val checkNextFrameDrop: TimedWaiter = TimedWaiter { false },
    val fallbackDecodeFailed: ValueMatcher = ValueMatcher { false },
    /** 缓冲区是否有效 */
    val checkVideoBufferReceived: Checker,
    val skipDecodeAndSleep: Checkable,
    private val inputBufferQueue: FrameQueue,
    private val drainToEnd: Boolean
){

    /** 喂入缓冲区之间的短暂等待 */
    private fun sleepFeed()  {
        // Object.wait, which timedWait uses, must be called while holding the monitor of lock;
        // without this block it throws IllegalMonitorStateException.
        synchronized(lock) {
            try {
                // Nothing in this class notifies lock, so each call waits its full SLEEP_NANOS
                // (1,000,000 ns, i.e. 1 ms) unless interrupted.
                TimeUnit.NANOSECONDS.timedWait(lock, SLEEP_NANOS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // The rethrow lets feedInput and dequeueWithFeed end their feed loops early when
                // the thread is interrupted.
                throw e
            }
        }
    }

    companion object {
        private const val TAG = "fs"
        private const val DEBUG = false // 调试日志
        private const val SLEEP_NANOS = 1000000L
    }

    /** 解码状态 */
    val decodeState: CodecBufferState = CodecBufferState()

    /** 线程同步锁 */
    private val lock = Any()

    // Set to true only when fallbackDecodeFailed accepts a negative output status, and never reset
    // in this class; it is passed unchanged to every renderFrame call.
    private var outputSeen = false

    // Runs the feed/decode loop and picks one result in priority order: a result reported through
    // checkNextLoop's task callback, then any recorded decodeResult, then success with the found
    // timestamp, and otherwise DecodeResult.Idle.
    private fun decodeFrame(
        dequeueInputParam: DequeueParam,
        dequeueOutputParam: DequeueParam,
        videoBufferInfo: MediaCodec.BufferInfo
    ): BooleanResult {
        var decodeResult : DecodeResult? = null
        var taskResult: BooleanResult? = null
        // Checked only once per call, so a stop requested mid-loop is not seen here.
        if (skipDecodeAndSleep.check()) {
            return BooleanResult.ErrorResult(DecodeResult.Stopped)
        }
        var presentationTimeUs = -1L;
        var isIframe = false;
        var foundFrame = false
        var skipToFrame = false
        var dropFrame = false

        while(true) {
            // Reached at the top of an iteration only after the fallback path below continues the
            // loop; the output path itself breaks or continues explicitly.
            if (foundFrame && !skipToFrame) {
                // 已经解码到目标帧
                break
            }
            // decodeState reflects just the current iteration, so a caller reading it after an
            // error sees the step that failed.
            decodeState.reset()
            val sampleTime = extractorRetriever.get().sampleTime
            // A set SAMPLE_FLAG_SYNC bit marks a sync (key) sample; the value is used only in the
            // DEQUEUE_OUTPUT error message.
            isIframe = (extractorRetriever.get().sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) != 0

            // A negative index means no input buffer was free within the timeout; feedInput then
            // retries. It retries zero times when checkVideoBufferReceived is valid, so the index
            // stays negative.
            var inputBufIndex = decoderRetriever.get().dequeueInputBuffer(dequeueInputParam.timeOutUs)
            var decoderStatus = -1;
            if (inputBufIndex < 0) {
                // inputBuffer不足
                inputBufIndex = feedInput(
                    if (checkVideoBufferReceived.isValid()) 0 else dequeueInputParam.maxFeedCount,
                    dequeueInputParam.enoughTimeOut,
                    dequeueInputParam.logFeedPostFix,
                    dequeueInputParam.sleepOnFeed,
                    dequeueInputParam.timeOutUs

                )
            }
            decodeState.inputBufIndex = inputBufIndex
            // Failing to get an input buffer is treated as needing a codec reset, unlike the
            // read-size and null-buffer errors below.
            if (inputBufIndex < 0) {
                if (DEBUG) {
                    Log.e(TAG, "drainInternal inputBufIndex($inputBufIndex) < 0 break")
                }
                decodeResult = DecodeResult.CodecError(needReset = true, message = "inputBufIndex < 0", type = DecodeResult.CodecError.ErrorType.DEQUEUE_INPUT)
                break
            }

            val inputBuffer: ByteBuffer?
            inputBuffer = MediaCodecHelper.inputBufferFunction.invoke(decoderRetriever.get(), inputBufIndex)
            decodeState.inputBuffer = inputBuffer
            // The inner index check always holds here, because negative indexes already left the
            // loop above.
            if (inputBuffer != null) {
                if (inputBufIndex >= 0) {
                    val readSize: Int
                    // At the end of the stream readSampleData returns -1; with the default
                    // checkReadSize (index > -1), that fails below with the message "checkReadSize
                    // error. -1".
                    readSize = try {
                        extractorRetriever.get().readSampleData(inputBuffer, 0)
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "inputBuffer length:${inputBuffer.capacity()}")
                        decodeResult = DecodeResult.CodecError(message = "readSize < 0", type = DecodeResult.CodecError.ErrorType.READ_SIZE)
                        break
                    }

                    decodeState.readSize = readSize
                    if (!checkReadSize.test(readSize)) {
                        decodeResult = DecodeResult.CodecError(message = "checkReadSize error. $readSize")
                        break
                    }

                    val sampleFlags = extractorRetriever.get().sampleFlags

                    /* 加入视频输入流队列 */
                    decoderCore.queueInput(decoderRetriever.get(), inputBufIndex, readSize, sampleTime, sampleFlags)

                    // One record per queued sample, holding its index, time and flags; it is
                    // removed only when an output buffer arrives, or by drainUntilEos.
                    inputBufferQueue.put(
                        FrameQueue.QueuedFrame.create(inputBufIndex, sampleTime, sampleFlags)
                    )
                    // 读取缓冲区数据
                    decoderStatus = try {
                        // Output is requested right after each single input, so decoding one frame
                        // can take several loop iterations when the codec buffers input.
                        decoderRetriever.get().dequeueOutputBuffer(
                            videoBufferInfo,
                            dequeueOutputParam.timeOutUs
                        )
                    } catch (e: DecoderException) {
                        decodeResult = DecodeResult.CodecError(message = e.message)
                        e.printStackTrace()
                        break
                    } catch (e: IllegalStateException) {
                        decodeResult = DecodeResult.CodecError(needReset = true, message = e.message)
                        e.printStackTrace()
                        break
                    }
                    decodeState.outputBufIndex = decoderStatus
                    // Negative statuses are MediaCodec's informational codes, such as
                    // try-again-later; only non-negative values are buffer indexes.
                    if (decoderStatus >= 0) {
                        if (DEBUG) {
                            Log.d(
                                TAG,
                                "drainInternal decodreStatus:$decoderStatus, sampleTime:$sampleTime, dts:${videoBufferInfo.presentationTimeUs}, inputBufferQueue:${inputBufferQueue.size()}"
                            )
                        }
                        // The timestamp used for the found-frame check comes from
                        // computePresentationTimeUs, not directly from videoBufferInfo.
                        presentationTimeUs = computePresentationTimeUs.readSampleTime(extractorRetriever.get(), decoderStatus, videoBufferInfo)

                        // Runs once per output buffer, whether or not the frame is later
                        // discarded.
                        inputBufferQueue.poll() // 移出待解码队列显示顺序的首位的帧信息

                        foundFrame = checkFoundFrame.isTimeValid(presentationTimeUs) // 是否解码到目标时间戳
                        val silentRender =
                            checkSilentRender.check(foundFrame, presentationTimeUs)
                        // dropFrame comes from the previous output's awaitFrame call. Example:
                        // dropFrame false, foundFrame false, silentRender true gives discard
                        // false, so the frame is still released and reported.
                        val discard = dropFrame || !foundFrame && !silentRender // 是否丢弃解码帧(静默解码)

                        /* 立即释放输出流. Surface - 渲染输出流, ByteBuffer - 数据输出流 */
                        if (!discard) {
                            // This overload renders to the surface with a timestamp in
                            // nanoseconds; the microsecond presentation time times 1000 converts
                            // it (e.g. 33,366 µs becomes 33,366,000 ns).
                            decoderRetriever.get().releaseOutputBuffer(decoderStatus, videoBufferInfo.presentationTimeUs * 1000)
                        } else {
                            // Here !discard is always false, so the buffer is returned to the
                            // codec without rendering.
                            decoderRetriever.get().releaseOutputBuffer(decoderStatus, !discard)
                        }
                        if (!discard) {
                            renderFrame.onFrameEncoded(
                                outputBufferIndex = decoderStatus,
                                sampleTime = presentationTimeUs,
                                silentRender = silentRender,
                                videoBufferInfo = videoBufferInfo,
                                inputSampleTime = sampleTime,
                                outputSeen = outputSeen
                            )
                        }

                        // 推进到下一帧并检查是否仍有样本
                        val isEarlyReadReady = if (needAdvanceFrame.validate(foundFrame)) {
                            val extractor = extractorRetriever.get()
                            extractor.advance() && extractor.hasSample()
                        } else {
                            null
                        }
                        // isEarlyReadReady is null when needAdvanceFrame declined to advance, true
                        // when the extractor advanced and still has a sample, and false otherwise.
                        // Only true skips the drain.
                        if (isEarlyReadReady != true && drainToEnd) {
                            drainUntilEos(dequeueInputParam, dequeueOutputParam, videoBufferInfo)
                        }
                        // 多帧流循环
                        skipToFrame = checkNextLoop.decode(
                            foundFrame,
                            isEarlyReadReady,
                            decoderStatus,
                            presentationTimeUs,
                            extractorRetriever.get(),
                            { decodeResult = it },
                            { taskResult = it }
                        )
                        // Computed after this frame is handled, so it only affects the discard
                        // decision of the next output.
                        dropFrame = checkNextFrameDrop.awaitFrame(presentationTimeUs)

                        // Only a true result from checkNextLoop keeps decoding in this call;
                        // otherwise one output buffer ends the loop.
                        if (skipToFrame) {
                            continue
                        } else {
                            break
                        }
                    } else {
                        if (DEBUG) {
                            Log.e(
                                TAG,
                                "drainInternal decoderStatus($decoderStatus) < 0 break. sampleTime:$sampleTime"
                            )
                        }
                        // When fallbackDecodeFailed accepts the status, the extractor advances
                        // past the queued sample and the loop feeds the next one. Its
                        // inputBufferQueue record stays until a later output removes a record.
                        if (!fallbackDecodeFailed.matches(decoderStatus)) {
                            val errorMessage = "decoderStatus < 0, sampleTime:${extractorRetriever.get().sampleTime}, isIframe:$isIframe"
                            decodeResult = DecodeResult.CodecError(needReset = true, message = errorMessage, type = DecodeResult.CodecError.ErrorType.DEQUEUE_OUTPUT)
                            break
                        }
                        outputSeen = true
                        extractorRetriever.get().advance()
                    }
                }
            } else {
                if (DEBUG) {
                    Log.e(TAG, "drainInternal inputBuffer is null break")
                }
                decodeResult = DecodeResult.CodecError(message = "inputBuffer is null", type = DecodeResult.CodecError.ErrorType.DEQUEUE_INPUT)
                break
            }
        }
        // A task result overrides any error recorded in decodeResult.
        taskResult?.let {
            if (it is BooleanResult.SuccessResult) {
                // A Long payload replaces the decoded timestamp. Example: obj = 40000L gives
                // FoundInfo(true, 40000); a non-Long or null obj falls back to presentationTimeUs.
                val fteLong = it.obj as? Long
                val targetLong = fteLong ?: presentationTimeUs
                val taskResult = BooleanResult.SuccessResult(FoundInfo(true, targetLong))
                return taskResult
            }
            return it
        }
        decodeResult?.let {
            return BooleanResult.ErrorResult(it)
        }

        // presentationTimeUs stays -1 if no output buffer was reached, but foundFrame is then
        // false as well.
        if (foundFrame) {
            val taskResult = BooleanResult.SuccessResult(FoundInfo(true, presentationTimeUs))
            return taskResult
        } else {
            val taskResult = BooleanResult.ErrorResult(DecodeResult.Idle)
            return taskResult
        }
    }

    /** 输出待解码队列中剩余的帧 */
    private fun drainUntilEos(
        dequeueInputParam: DequeueParam,
        dequeueOutputParam: DequeueParam,
        videoBufferInfo: MediaCodec.BufferInfo
    ) {
        /* 读取剩余播放帧 */
        while (inputBufferQueue.size() > 0) {
            /* 获取当前是否跳过解码 */
            val skipDecodeAndSleep = this.skipDecodeAndSleep.check()
            // skipDecodeAndSleep is sampled once per pass and decides both whether the output is
            // rendered and whether renderFrame is called. The loop ends when inputBufferQueue is
            // empty, when no output arrives, or when the codec throws.
            if (DEBUG) {
                if (skipDecodeAndSleep) {
                    Log.e(TAG, "drainInternal until EOS skipDecodeAndSleep:skip")
                }
            }
            /* 获取输入流中待解码帧 */
            val noDecodeFrame = inputBufferQueue.peek()
            // peek leaves the record in place; it is removed only after an output buffer arrives,
            // and an empty peek gives a time of 0.
            val noDecodeFrameTime = noDecodeFrame?.sampleTime ?: 0L
            val decoderStatus: Int
            try {
                decoderStatus = run {
                    var decoderStatus = decoderRetriever.get().dequeueOutputBuffer(
                        videoBufferInfo,
                        dequeueOutputParam.timeOutUs
                    )
                    // When no output is ready, up to 10 further samples are fed through
                    // dequeueWithFeed. Those samples are not added to inputBufferQueue.
                    if (decoderStatus < 0) {
                        decoderStatus = dequeueWithFeed(
                            videoBufferInfo, 10, dequeueOutputParam.enoughTimeOut,
                            dequeueOutputParam.logFeedPostFix,
                            dequeueOutputParam.sleepOnFeed,
                            dequeueInputParam.timeOutUs,
                            dequeueOutputParam.timeOutUs
                        )
                    }
                    decoderStatus
                }
            } catch (e: DecoderException) {
                // Codec errors end the drain silently, and decodeFrame continues as if the drain
                // had finished.
                Log.e(TAG, "drainInternal until EOS codecError:${e.message}")
                e.printStackTrace()
                return
            } catch (e: IllegalStateException) {
                Log.e(TAG, "drainInternal until EOS illegal:${e.message}")
                e.printStackTrace()
                return
            }

            decodeState.outputBufIndex = decoderStatus
            if (decoderStatus >= 0) {
                if (DEBUG) {
                    Log.d(
                        TAG,
                        "drainInternal until EOS decodreStatus:$decoderStatus, sampleTime:$noDecodeFrameTime, dts:${videoBufferInfo.presentationTimeUs}, inputBufferQueue:${inputBufferQueue.size()}"
                    )
                }
                val findSampleTime = computePresentationTimeUs.readSampleTime(extractorRetriever.get(), decoderStatus, videoBufferInfo)

                inputBufferQueue.poll() // 移出待解码队列显示顺序的首位的帧信息
                val found = checkFoundFrame.isTimeValid(findSampleTime) // 是否解码到目标时间戳
                val silentRender = checkSilentRender.check(found, findSampleTime)
                /* 立即释放输出流. Surface - 渲染输出流, ByteBuffer - 数据输出流 */
                if (!skipDecodeAndSleep) {
                    // The boolean overload renders without an explicit timestamp, unlike the
                    // release in decodeFrame.
                    decoderRetriever.get().releaseOutputBuffer(decoderStatus, !skipDecodeAndSleep)
                    renderFrame.onFrameEncoded(
                        outputBufferIndex = decoderStatus,
                        sampleTime = findSampleTime,
                        silentRender = silentRender,
                        videoBufferInfo = videoBufferInfo,
                        inputSampleTime = noDecodeFrameTime,
                        outputSeen = outputSeen
                    )
                } else {
                    decoderRetriever.get().releaseOutputBuffer(decoderStatus, !skipDecodeAndSleep)
                }
            } else {
                if (DEBUG) {
                    Log.e(
                        TAG,
                        "drainInternal until EOS decoderStatus($decoderStatus) < 0 break. sampleTime:$noDecodeFrameTime"
                    )
                }
                // A negative status ends the drain even if records remain in inputBufferQueue.
                break
            }
        }
    }

    // region 核心方法
    /** 解码视频帧 */
    fun decode(
        dequeueInputParam: DequeueParam,
        dequeueOutputParam: DequeueParam,
        videoBufferInfo: MediaCodec.BufferInfo
    ): BooleanResult {
        // DecoderException must be caught before Exception so it propagates to the caller;
        // BreakDrainLoopException thrown by any callback below ends decoding with its reason as an
        // error result.
        return try {
            decodeFrame(dequeueInputParam, dequeueOutputParam, videoBufferInfo)
        } catch(e: BreakDrainLoopException) {
            return BooleanResult.ErrorResult(e.reason)
        } catch (e: DecoderException) {
            Log.e(TAG, "decode VideoCodecException. ${e.message}")
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "decode exception. ${e.message}")
            e.printStackTrace()
            return BooleanResult.ErrorResult(DecodeResult.UnexpectedError(cause = e))
        }
    }

    // Returns the first non-negative input index, or the last negative one after maxFeedCount
    // tries. A maxFeedCount of 0 or less returns -1 without touching the codec.
    fun feedInput(
        maxFeedCount: Int,
        isEnoughTimeOut: Boolean,
        logFeedPostFix: String?,
        sleepOnFeed: Boolean,
        timeOutUs: Long?
    ): Int {
        val feedSleep: (() -> Unit)? = if (sleepOnFeed) ::sleepFeed else null
        Log.d(MediaCodecHelper.TAG, "feedInput begin $logFeedPostFix")
        val feedStart = System.currentTimeMillis()
        var feedCount = 0
        var lastIndex = -1
        // A caller timeout that is null or 0 or less falls back to 25000, or to 12500 when neither
        // isEnoughTimeOut nor sleepOnFeed is set.
        val feedTimeOut = if (timeOutUs == null || timeOutUs <= 0) {
            if (isEnoughTimeOut || feedSleep != null) (25 * 1000L) else (12.5 * 1000).toLong()
        } else {
            timeOutUs
        }
        // With sleepOnFeed, each try is followed by a 1 ms wait, even after an index was obtained;
        // an interrupt stops the loop and returns the current index.
        while ((lastIndex < 0) && (feedCount < maxFeedCount)) {
            feedCount += 1
            lastIndex = decoderCore.dequeueInputWithTimeout(decoderRetriever.get(), feedTimeOut)
            if (feedSleep != null) {
                try {
                    feedSleep()
                } catch (e: InterruptedException) {
                    break
                }
            }
        }
        return lastIndex
    }

    /** 输入/输出缓冲区数据处理 */
    fun dequeueWithFeed(
        videoBufferInfo: MediaCodec.BufferInfo,
        maxFeedCount: Int,
        isEnoughTimeOut: Boolean,
        logFeedPostFix: String?,
        sleepOnFeed: Boolean,
        dequeueInputTimeout: Long?,
        dequeueOutputTimeout: Long?
    ): Int {
        // Feeds samples one at a time and polls for output after each, returning the first
        // non-negative output index, or the last status after maxFeedCount tries. Unlike
        // decodeFrame, it advances the extractor itself.
        val feedSleep: (() -> Unit)? = if (sleepOnFeed) ::sleepFeed else null
        val feedStart = System.currentTimeMillis()
        var feedCount = 0
        var feedIndex = -1
        var lastIndex = -1
        // Input and output timeouts fall back independently, with the same 25000 or 12500 rule as
        // feedInput.
        val feedTimeOut = if (dequeueInputTimeout == null || dequeueInputTimeout <= 0) {
            if (isEnoughTimeOut || feedSleep != null) (25 * 1000L) else (12.5 * 1000).toLong()
        } else {
            dequeueInputTimeout
        }
        val outputTimeOut = if (dequeueOutputTimeout == null || dequeueOutputTimeout <= 0) {
            if (isEnoughTimeOut || feedSleep != null) (25 * 1000L) else (12.5 * 1000).toLong()
        } else {
            dequeueOutputTimeout
        }
        // A try whose input dequeue fails leaves lastIndex unchanged and still uses up one of the
        // maxFeedCount attempts.
        while ((lastIndex < 0) && (feedCount < maxFeedCount)) {
            feedCount += 1
            feedIndex = decoderCore.dequeueInputWithTimeout(decoderRetriever.get(), feedTimeOut)
            if (feedIndex >= 0) {
                /* 加入视频输入流队列 */
                val inputBuffer: ByteBuffer? = MediaCodecHelper.inputBufferFunction.invoke(decoderRetriever.get(), feedIndex)
                // A null input buffer is still queued back, with size -1 and time 0, and no output
                // is polled for that try.
                if (inputBuffer == null) {
                    decoderCore.queueInput(decoderRetriever.get(), feedIndex, -1, 0L)
                    Log.e("DecoderCore", "inputBuffer is null")
                } else {
                    val readSize: Int
                    try {
                        readSize = extractorRetriever.get().readSampleData(inputBuffer, 0)
                    } catch (e: IllegalArgumentException) {
                        Log.e("DecoderCore", "inputBuffer length:${inputBuffer.capacity()}")
                        // A read error returns the status from the previous try, or -1 if no
                        // output was polled yet.
                        return lastIndex
                    }
                    decoderCore.queueInput(decoderRetriever.get(), feedIndex, readSize, extractorRetriever.get().sampleTime)
                    extractorRetriever.get().advance()
                    // The output index overwrites lastIndex on each try, so only the latest try's
                    // status decides whether the loop continues.
                    lastIndex = decoderRetriever.get().dequeueOutputBuffer(videoBufferInfo, outputTimeOut)
                    if (feedSleep != null) {
                        try {
                            feedSleep()
                        } catch (e: InterruptedException) {
                            return lastIndex
                        }
                    }
                }
            }
        }
        // A negative value here makes drainUntilEos stop draining.
        return lastIndex
    }
    // endregion
}
