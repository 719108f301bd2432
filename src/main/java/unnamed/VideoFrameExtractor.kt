/*
 * Decodes one video file's frames with MediaExtractor and MediaCodec, converts the frames it picks
 * into scaled YUV planes, writes each one to a file and returns a map from pts to Result.
 * extractFrames runs prepareDecoder, which opens the source, picks the video track and creates the
 * codec. It then runs decodeFrames, which configures and starts the codec, seeks, and loops
 * feeding samples in and draining frames out, while the PresentationTimeSelector decides seeks,
 * which frames to keep and the progress. Each kept Image goes through frameHandler into the shared
 * frameBuffers and may be handed to preDetectionAdapter, and release always runs last. The codec
 * fields are set by prepareDecoder and read by decodeFrames, so that order is required, and cancel
 * may be called from another thread.
 */
package unnamed

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.MediaCodecQuery
import com.quavetia.plugin.media.codec.common.SizeLimits
import com.quavetia.plugin.media.codec.common.YuvFormat
import com.quavetia.plugin.media.codec.decoder.CodecTuner
import com.quavetia.plugin.media.codec.decoder.PtsComputation
import com.quavetia.plugin.media.codec.decoder.YuvComposer
import com.quavetia.plugin.media.codec.decoder.YuvFrameIo
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.max

/**
 * Each instance keeps one set of codec fields, so overlapping extractFrames calls on the same
 * instance would overwrite each other's extractor, decoder and buffers.
 */
class VideoFrameExtractor(
    val mediaPlayInfo: MediaPlayInfo,
    private val extractParam: PresentationTimeSelector,
    private val enforceMaxSize: Boolean,
    private val preDetectionAdapter: PtsProvider,
) {

    /**
     * Describes one written frame: the YUV file path, the scaled size and the pts, which is also
     * its key in the returned map.
     */
    data class Result(
        val outpath: String,
        val width: Int,
        val height: Int,
        val presentationTimeUs: Long
    )

    /**
     * Holds a packed frame for detection; extractProgress is the selector's progress at the
     * decoded pts.
     */
    data class YuvExtractResult(
        val yuvBuffer: ByteBuffer,
        val width: Int,
        val height: Int,
        val presentationTimeUs: Long,
        val extractProgress: Float
    )

    /**
     * pts is the value from PtsComputation, while yuvExtractResult.presentationTimeUs comes from
     * frameBuffers.
     */
    data class YuvRecognitionData(
        val yuvExtractResult: YuvExtractResult,
        val mediaPlayInfo: MediaPlayInfo,
        val pts: Long,
    )

    private val TAG = javaClass.simpleName
    /**
     * Turns on the per-output log and the closing latency log in decodeFrames.
     */
    private var debug = false
    /**
     * Recomputed on every read from the selector and the media hash; prepareDecoder creates this
     * directory and extractFrames deletes it on failure.
     */
    val outputDir: String
        get() = extractParam.outDirPath(mediaPlayInfo.hash)
    private var videoFormat: MediaFormat? = null
    private var extractor: MediaExtractor? = null
    private var decoder: MediaCodec? = null
    /**
     * Stays -1 until prepareDecoder finds a video track; PtsComputation also receives it.
     */
    private var videoTrackIndex = -1
    /**
     * Allocated by the first decoded frame at that frame's scaled size, then reused for later
     * frames through prepareAndGetPlanes.
     */
    private var frameBuffers: DecodedFrame? = null

    /**
     * Full-resolution scratch buffer from BufferPool, used only when a frame is scaled; it is
     * replaced only when too small.
     */
    private var yuvBuffer: ByteBuffer? = null

    /**
     * Volatile, so a cancel from another thread is seen by the loop condition of decodeFrames.
     */
    @Volatile
    private var canceled = false // 标记是否已取消
    /**
     * Set from the track format in prepareDecoder and stored with every frame by setFrame.
     */
    private var rotation = 0
    /**
     * Scales each decoded Image into frameBuffers and closes it. With enforceMaxSize the frame
     * fits within full HD clamped to the screen; otherwise within full HD.
     */
    private val frameHandler: (Image, Long, (Int, Int, DecodedFrame?) -> Unit) -> Unit =
        { image, pts, onBufferSizeChanged ->
            // 处理每一帧的图像
            val targetSize =
                if (enforceMaxSize) SizeLimits.scaleToFit(
                    SizeCompat(image.width, image.height),
                    SizeCompat.fromSize(PluginConfig.clampToScreenSize(SizeLimits.fullHdSize.toSize()))
                ) else SizeLimits.scaleToFit(SizeCompat(image.width, image.height))
            val yuv = YuvFormat.fromImage(image, targetSize.width, targetSize.height, pts)
            val scale = max(yuv.scaledWidth, yuv.scaledHeight).toFloat() / max(
                yuv.width, yuv.height
            )
            val timestamp = yuv.presentationTimeUs

            if (frameBuffers == null) {
                // Sizes follow 4:2:0 chroma, a quarter of luma: for 1920x1080 this gives 2073600
                // luma bytes and 518400 for each chroma plane.
                val size = yuv.scaledWidth * yuv.scaledHeight
                val chromaSize = size / 4
                frameBuffers = DecodedFrame(
                    size,
                    chromaSize,
                    chromaSize,
                )
            }
            val (yPlane, uPlane, vPlane) = frameBuffers!!.prepareAndGetPlanes(
                yuv.scaledWidth, yuv.scaledHeight,
            )
            if (scale == 1.0f) {
                // A scale of 1.0 means no resize, so the planes are composed straight into
                // frameBuffers without the scratch buffer.
                YuvComposer.composeYuv420(
                    yuv, image.planes[0].buffer, image.planes[1].buffer, image.planes[2].buffer,
                    yPlane, uPlane, vPlane
                )
            } else {
                run {
                    // The buffer holds the unscaled frame at 1.5 bytes per pixel: 3840x2160 needs
                    // 3840*2160*3/2 = 12441600 bytes, and the scale then becomes 1920/3840 = 0.5.
                    val expectSize = yuv.width * yuv.height * 3 / 2
                    if (yuvBuffer == null || yuvBuffer!!.capacity() < expectSize) {
                        // The old buffer goes back to the pool before a larger one is taken.
                        yuvBuffer?.let { BufferPool.recycle(it) }
                        yuvBuffer = BufferPool.obtain(BufferType.DIRECT, expectSize)
                        // A pooled buffer can be larger than requested, so the limit is cut to the
                        // exact frame size.
                        yuvBuffer!!.limit(expectSize)
                    }
                }
                // Resets the position so each frame's composition starts at the buffer's
                // beginning.
                yuvBuffer?.rewind()
                YuvComposer.composeYuvWithTemp(
                    yuv, image.planes[0].buffer, image.planes[1].buffer, image.planes[2].buffer,
                    yuvBuffer!!, yPlane, uPlane, vPlane
                )
            }
            image.close() // 必须手动关闭Image，否则会泄漏
            frameBuffers!!.setFrame(
                yuv.cropRect,
                yuv.scaledWidth,
                yuv.scaledHeight,
                scale,
                timestamp,
                1.0,
                rotation
            )
            frameBuffers!!.mediaPlayInfoKey = mediaPlayInfo.hash
            onBufferSizeChanged(yuv.scaledWidth, yuv.scaledHeight, frameBuffers)
        }

    /**
     * getInteger throws when the key is missing, which yields 30 fps; only prepareDecoder uses
     * this, for the codec lookup.
     */
    private fun readFrameRate(format: MediaFormat): Int {
        return try { format.getInteger(MediaFormat.KEY_FRAME_RATE) } catch (e: Exception) { 30 }
    }

    /**
     * 解码视频帧
     */
    private fun decodeFrames(
        internalFileProvider: FileCachePaths,
        onBufferSizeChanged: (Int, Int, DecodedFrame?) -> Unit,
        onProgress: ((Float) -> Unit)?,
        onFinished: ((Boolean) -> Unit)?,
    ): Map<Long, Result> {

        // Used only by the closing debug log to report the total decode time.
        val beginTime = System.currentTimeMillis()
        // These fields come from prepareDecoder; the IllegalStateException raised when one is
        // missing is caught by extractFrames.
        val localExtractor = extractor ?: throw IllegalStateException("extractor is null")
        val localDecoder = decoder ?: throw IllegalStateException("decoder is null")
        val localFormat = videoFormat ?: throw IllegalStateException("videoFormat is null")
        val mediaCodecHelper = MediaCodecHelper()
        val codecTuner = CodecTuner()
        // The tuner supplies the input and output dequeue timeouts used in the loop.
        codecTuner.updateCodec(localDecoder, localFormat, true)
        val rate = try { localFormat.getInteger(MediaFormat.KEY_FRAME_RATE) } catch (e: Exception) { 30 }
        val durationUs = try { localFormat.getLong("durationUs") } catch (e: Exception) { null }
        // The selector gets the frame rate and the duration (null when the key is absent) before
        // it gives the seek time and judges frames.
        extractParam.configure(rate, durationUs)
        run {
            // 配置并启动解码器，定位到起始时间
            localFormat.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
            )
            // The decoder is told there is no rotation. The source angle is kept in rotation and
            // passed with each frame to frameBuffers.setFrame.
            if (localFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                localFormat.setInteger(MediaFormat.KEY_ROTATION, 0)
            }
            try {
                localDecoder.configure(localFormat, null, null, 0)
            } catch (ex: MediaCodec.CodecException) {
                // On a CodecException the codec is recovered and configured once more with the
                // frame rate forced to 30; a second failure propagates.
                CodecRecovery.recover(localDecoder, ex)
                localFormat.setInteger(MediaFormat.KEY_FRAME_RATE,30)
                localDecoder.configure(localFormat, null, null, 0)
            }
            localDecoder.start()
            // Seeking to the previous sync frame lets decoding start on a keyframe; frames before
            // the selected time are decoded and left to shouldEmit to reject.
            localExtractor.seekTo(
                extractParam.getSelectedTimeUs(),
                MediaExtractor.SEEK_TO_PREVIOUS_SYNC
            )
        }

        val info = MediaCodec.BufferInfo()
        // attemptCount bounds triggerReSeek, inputRetry counts rounds without an input buffer, and
        // drainAttempt counts failed output waits.
        var attemptCount = 0
        var inputRetry = 0
        var drainAttempt = 0
        // The linked map keeps frames in emit order; a repeated pts would overwrite its entry.
        val frames = linkedMapOf<Long, Result>()

        val ptsComputation = PtsComputation()
        ptsComputation.configure(rate, videoTrackIndex, false, mediaPlayInfo.videoResolution.isPresentationTimeError, mediaPlayInfo.videoResolution.avgFrameIntervalUs)
        // The sample time right after the initial seek, which pollNextSegment uses as its
        // reference.
        var firstRelativePts = localExtractor.sampleTime
        var pts = 0L
        var lastFramePts = 0L
        var number = 0
        var loopCount = 0
        // With maxLoop 1 the re-seek happens at most once per decode; any later call returns false
        // and the caller sends end of stream.
        val triggerReSeek = fun(seekPts: Long): Boolean {
            // 只跳转一次
            val maxLoop = 1 // 最多循环1次
            if (attemptCount == maxLoop) return false
            extractParam.updateCurrentTimeUs(seekPts)
            localExtractor.seekTo(seekPts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            attemptCount++
            return true
        }
        // The loop ends when the selector stops, when cancel is seen, or on a break at end of
        // stream.
        while (extractParam.shouldSelectFrame(pts, number) && !canceled) {
            // 确定下一次读取帧是哪一个
            extractParam.pollNextSegment(pts, firstRelativePts)?.let {
                // After a segment jump, the reference time is read again from the extractor's new
                // position.
                localExtractor.seekTo(it, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                firstRelativePts = localExtractor.sampleTime
            }
            var inputBuffer: ByteBuffer? = null
            var inputBufIndex =
                mediaCodecHelper.dequeueInputWithTimeout(localDecoder, codecTuner.inputTimeoutUs)
            loopCount ++
            if (inputBufIndex >= 0) {
                inputBuffer = MediaCodecHelper.inputBufferFunction(localDecoder, inputBufIndex)
            } else if (inputBufIndex < 0) {
                Log.d(MediaCodecHelper.TAG, "feedInput begin $inputBuffer")
                val beginTime = System.currentTimeMillis()
                inputBufIndex = -1
                var attempt = 0
                // Waits up to 10 times 12.5 ms, about 125 ms, for a free input buffer.
                while (inputBufIndex < 0 && attempt < 10) { // 最多重试10次，防止死循环
                    attempt++
                    inputBufIndex = mediaCodecHelper.dequeueInputWithTimeout(
                        localDecoder,
                        12500L
                    ) // 12.5ms
                }
            }
            // Samples are fed only when a buffer was fetched in the first try; otherwise the else
            // branch below runs.
            if (inputBufIndex >= 0 && inputBuffer != null) {
                inputRetry = 0
                val size: Int
                // An IllegalArgumentException from readSampleData is handled like -1, the
                // end-of-data result.
                size = try {
                    localExtractor.readSampleData(inputBuffer, 0)
                } catch (e: IllegalArgumentException) {
                    -1
                }
                if (size < 0) {
                    Log.e(TAG, "readSize < 0 : ${size}")
                    // If the extractor cannot move on and the one re-seek is used up, end of
                    // stream is queued and the loop exits; otherwise an empty buffer returns the
                    // index and the loop restarts.
                    val advanced = localExtractor.advance()
                    if (!advanced && !triggerReSeek(pts)) {
                        localDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        break
                    }
                    localDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 0)
                    continue
                }
                val sampleTime = localExtractor.sampleTime
                // The extractor is not advanced here; it moves on only after an output frame,
                // because PtsComputation reads its current state.
                mediaCodecHelper.queueInput(localDecoder, inputBufIndex, size, sampleTime)
                var decoderStatus =
                    localDecoder.dequeueOutputBuffer(info, codecTuner.outputTimeoutUs)

                if (decoderStatus >= 0) {
                    drainAttempt = 0
                } else {
                    // 继续送入数据，直到解码器有输出
                    try {
                        val retryBeginTime = System.currentTimeMillis()
                        var retry = 0
                        decoderStatus = -1
                        while (decoderStatus < 0 && retry < 30) {
                            retry++
                            val retryIndex = mediaCodecHelper.dequeueInputWithTimeout(localDecoder, 25000L)
                            if (retryIndex >= 0) {
                                val retryBuffer = MediaCodecHelper.inputBufferFunction(localDecoder, retryIndex)
                                if (retryBuffer == null) {
                                    mediaCodecHelper.queueInput(localDecoder, retryIndex, -1, 0L)
                                    Log.e("DecoderCore", "inputBuffer is null")
                                } else {
                                    // The extractor is advanced before reading so the sample
                                    // queued above is not sent twice.
                                    localExtractor.advance()
                                    val readSize = try {
                                        localExtractor.readSampleData(retryBuffer, 0)
                                    } catch (e: IllegalArgumentException) {
                                        Log.e("DecoderCore", "inputBuffer length:${retryBuffer.capacity()}")
                                        localDecoder.queueInputBuffer(retryIndex, 0, 0, 0L, 0)
                                        // The break leaves decoderStatus negative, so the when
                                        // below sees a status and no frame.
                                        break
                                    }
                                    mediaCodecHelper.queueInput(localDecoder, retryIndex, readSize, localExtractor.sampleTime)
                                    decoderStatus = localDecoder.dequeueOutputBuffer(info, 25000L)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Failures in the retry block count against the same drainAttempt limit as
                        // INFO_TRY_AGAIN_LATER.
                        if (drainAttempt > 5) {
                            throw IllegalStateException("dequeueOutputBuffer exceed retry count")
                        }
                        drainAttempt++
                        continue
                    }
                }

                if (debug) Log.d(
                    TAG,
                    "extractFrame drain ${mediaPlayInfo.hash}, decoderStatus $decoderStatus, pts $pts, sampleTime $sampleTime"
                )
                // Format and buffer changes need no action because each frame's layout is read
                // from its Image.
                when (decoderStatus) {
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    }

                    MediaCodec.INFO_TRY_AGAIN_LATER -> {
                        // drainAttempt is reset only by a real output, so the seventh wait in a
                        // row without one throws.
                        if (drainAttempt > 5) {
                            throw IllegalStateException("dequeueOutputBuffer exceed retry count")
                        }
                        drainAttempt++
                    }
                    MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    }

                    else -> if (decoderStatus >= 0) {
                        // The frame's pts comes from PtsComputation, not from
                        // info.presentationTimeUs.
                        pts = ptsComputation.advance(localExtractor, decoderStatus)
                        val hasNextSample = localExtractor.advance()
                        // advance returns false on the last sample, and shouldEmit receives that
                        // as the final-frame flag.
                        val shouldEmit = extractParam.shouldEmit(pts, lastFramePts, number, !hasNextSample)
                        if (shouldEmit) {
                            val image = localDecoder.getOutputImage(decoderStatus)
                            if (image == null) {
                                // With no Image the output buffer is still released so the codec
                                // gets it back.
                                localDecoder.releaseOutputBuffer(decoderStatus, false)
                                continue
                            }
                            frameHandler(image, pts, onBufferSizeChanged)
                            // When the adapter is the provider from getPtsProvider, or no frame is
                            // buffered, progress follows the decoded pts and no detection runs.
                            if (preDetectionAdapter == PtsProvider.getPtsProvider() || frameBuffers == null) {
                                val extractProgress = extractParam.getProgress(pts)
                                onProgress?.invoke(extractProgress)
                            } else {
                                val yuvBuffers = frameBuffers!!.packBuffers()
                                // If packing yields nothing, progress again comes from the decoded
                                // pts.
                                if (yuvBuffers == null) {
                                    val extractProgress = extractParam.getProgress(pts)
                                    onProgress?.invoke(extractProgress)
                                } else {
                                    val yuvMat = YuvExtractResult(
                                        yuvBuffers,
                                        frameBuffers!!.size.width,
                                        frameBuffers!!.size.height,
                                        frameBuffers!!.presentationTimeUs,
                                        extractParam.getProgress(pts)
                                    )
                                    // blockingGet() blocks the decode loop until detection returns.
                                    // Progress then follows the detected pts, not the decoded one.
                                    val detectPts =
                                        preDetectionAdapter.getPts(
                                            YuvRecognitionData(
                                                yuvMat,
                                                mediaPlayInfo,
                                                pts
                                            )
                                        ).blockingGet()

                                    val extractProgress = extractParam.getProgress(detectPts)
                                    onProgress?.invoke(extractProgress)
                                }
                            }
                            val outpath =
                                extractParam.outFilePath(mediaPlayInfo.hash, pts)
                            // The YUV file is written for every emitted frame, whichever progress
                            // path ran.
                            YuvFrameIo.writeYuvFile(
                                outpath,
                                frameBuffers!!.yBuffer,
                                frameBuffers!!.uBuffer,
                                frameBuffers!!.vBuffer
                            )

                            val size = frameBuffers!!.size
                            frames[pts] = Result(
                                outpath,
                                size.width,
                                size.height,
                                pts
                            )
                            number ++
                            lastFramePts = pts
                        }
                        // Every output index is released, emitted or not, or the decoder would run
                        // out of output buffers.
                        localDecoder.releaseOutputBuffer(
                            decoderStatus,
                            false
                        )// 不渲染到Surface
                        // Exits after the release, once the extractor has no sample left.
                        if (!hasNextSample) {
                            break
                        }
                    }
                }
            } else {
                Log.e(TAG, "inputBufIndex < 0 : $inputBufIndex, inputBuffer:$inputBuffer")
                // inputRetry is reset only when a buffer is obtained, so the seventh round in a
                // row without one throws.
                if (inputRetry > 5) {
                    throw IllegalStateException("dequeueInputBuffer exceed retry count")
                }
                // An index won by the retry wait but never turned into a buffer is queued back
                // empty.
                if (inputBufIndex >= 0) {
                    localDecoder.queueInputBuffer(
                        inputBufIndex,
                        0,
                        0,
                        0L,
                        0
                    )
                }
                inputRetry++
            }
        }

        // Receives true only when the loop stopped because of cancel; a throw skips this call.
        onFinished?.invoke(canceled)
        if (debug) Log.d(
            TAG,
            "drain base $outputDir frameCount ${extractParam.getFrameCount()}, loopCount ${loopCount} latency ${System.currentTimeMillis() - beginTime}"
        )
        return frames
    }


    private fun prepareDecoder(filePath: String) {
        // Creates the output directory before any frame file is written.
        val outputDirObj = File(outputDir)
        if (!outputDirObj.exists()) {
            outputDirObj.mkdirs()
        }
        extractor = MediaExtractor()
        try {
            val uri = FileUri.getOrCreate(filePath).uri
            extractor!!.setDataSource(PluginConfig.appContext, uri, null)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure to resolve the path or open the source becomes an IllegalStateException,
            // which extractFrames handles.
            throw IllegalStateException("mediaExtractor not initiate")
        }
        for (i in 0 until extractor!!.trackCount) {
            val format = extractor!!.getTrackFormat(i)
            // Takes the first track whose MIME type contains "video/".
            if (format.getString(MediaFormat.KEY_MIME)?.contains("video/") == true) {
                videoTrackIndex = i
                videoFormat = format
                break
            }
        }
        if (videoTrackIndex < 0) throw IllegalStateException("no videoTrack")
        // Selecting the track makes readSampleData return only its samples.
        extractor!!.selectTrack(videoTrackIndex)

        val localFormat = videoFormat ?: throw IllegalStateException("videoFormat is null")
        // A missing width or height key falls back to 1.
        val width = try { localFormat.getInteger(MediaFormat.KEY_WIDTH) } catch (e: Exception) { 1 }
        val height = try { localFormat.getInteger(MediaFormat.KEY_HEIGHT) } catch (e: Exception) { 1 }
        // 记录视频的旋转角度
        rotation = try { localFormat.getInteger(MediaFormat.KEY_ROTATION) } catch (e: Exception) { 0 }

        if (enforceMaxSize) {
             // The size limit applies only with enforceMaxSize; a source over it fails before any
             // codec is made.
             if (!SizeLimits.fitsWithin(width, height)) {
                 throw IllegalStateException("exceed max size. w:${width}, h:${height}")
             }
        }

        // Without a MIME value, AVC is assumed for the decoder-by-type fallback.
        val mime = try { localFormat.getString(MediaFormat.KEY_MIME) ?: MediaFormat.MIMETYPE_VIDEO_AVC } catch (e: Exception) { MediaFormat.MIMETYPE_VIDEO_AVC }
        val frameRate = readFrameRate(localFormat)
        // A named codec is used when the query finds one; otherwise the platform picks a decoder
        // by MIME type.
        val codecName = MediaCodecQuery.findCodecName(localFormat, frameRate, true)
        decoder = try {
            if (!codecName.isNullOrEmpty()) MediaCodec.createByCodecName(codecName)
            else MediaCodec.createDecoderByType(mime)
        } catch (e: MediaCodec.CodecException) {
            e.printStackTrace()
            // CodecException extends IllegalStateException, so the rethrow reaches the handler in
            // extractFrames; other creation errors fall back to a decoder by type.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            MediaCodec.createDecoderByType(mime)
        }
    }

    fun cancel() {
        // The decode loop checks this flag at the start of each pass; release clears it after the
        // run.
        canceled = true // 标记已取消
    }

    private fun release() {
        // The extractor and codec are released even when decodeFrames threw partway.
        extractor?.release()
        // stop throws if the decoder never started, so it is wrapped and release runs regardless.
        try {
            decoder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        decoder?.release()
        // Frees the frame buffers held by the last run.
        frameBuffers?.release()
        // Clearing the flag keeps the next run from ending at once.
        canceled = false // 重置取消标记
    }

    /**
     * 抽取视频帧
     * @param internalFileProvider 文件提供者
     * @param onBufferSizeChanged 每帧数据更新后的回调
     * @param onProgress 进度回调
     * @param onFinished 完成回调，传入是否被取消
     * @return Map<时间戳, Result>
     */
    fun extractFrames(
        internalFileProvider: FileCachePaths,
        onBufferSizeChanged: (Int, Int, DecodedFrame?) -> Unit,
        onProgress: ((Float) -> Unit)? = null,
        onFinished: ((Boolean) -> Unit)? = null,
    ): Map<Long, Result> {
        // Only IllegalStateException (which includes CodecException) is caught here; other
        // exceptions reach the caller after release.
        val frames: Map<Long, Result> = try {
            prepareDecoder(extractParam.filePath)
            decodeFrames(internalFileProvider, onBufferSizeChanged, onProgress, onFinished)
        } catch (e: IllegalStateException) {
            // On failure progress is completed, onFinished gets false, partial output files are
            // deleted and an empty map is returned.
            onProgress?.invoke(1.0f)
            onFinished?.invoke(false)
            File(outputDir).let {
                if (it.exists() && it.isDirectory) it.deleteRecursively()
            }
            e.printStackTrace()
            mapOf()
        } finally {
            // Runs after success and any failure, so the instance can be used again.
            release()
        }
        return frames
    }

}
