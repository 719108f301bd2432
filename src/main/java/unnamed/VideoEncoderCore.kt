/*
 * Encodes video frames drawn onto an encoder input surface, plus optional PCM audio, into an
 * MPEG-4 file at outputUri, using MediaCodec encoders and a MediaMuxer that are all set up in the
 * init block. Callers queue audio through offerAudioEncoder or offerAudioEncoderRange and call
 * drainEncoder after frames; each call drains audio first and then moves video output into the
 * muxer. drainEncoder(true) signals end of input, polls until the end-of-stream buffer is written,
 * then calls release. The muxer starts only when the video format, and the audio format if
 * hasAudio is set, are known; earlier samples wait in pendingVideo and pendingOutputs.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Surface
import com.quavetia.plugin.media.codec.common.ColorStandards
import com.quavetia.plugin.media.codec.common.MediaCodecQuery
import com.quavetia.plugin.media.codec.common.RunningAverageTimer
import com.quavetia.plugin.media.codec.decoder.CodecTuner
import com.quavetia.plugin.media.codec.decoder.DecoderException
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Constructor values feed the formats built in init: sampleRate and channelCount default to 48000
 * and 2, audioBitRate to 320000, and audioMimeType to "audio/mp4a-latm". timeoutUs limits each
 * video output dequeue and each audio input dequeue. Both encoders are created, configured and
 * started during construction, so construction throws if the video encoder cannot be created or
 * configured.
 */
class VideoEncoderCore(
    private val width: Int,
    private val height: Int,
    bitRate: Int,
    frameRate: Int = 30,
    iFrameInterval: Int = 5,
    private val outputUri: Uri,
    private val onFinished: ((Uri) -> Unit)? = null,
    audioProfile: Int? = null,
    private val sampleRate: Int? = null,
    private val channelCount: Int? = null,
    audioBitRate: Int? = null,
    rotation: Int? = null,
    mediaFormat: String = "video/avc",
    audioMimeType: String? = null,
    colorFormat: Int = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
    private val hasAudio: Boolean = true,
    private val timeoutUs: Long = 15000L,
    orientationHint: Int? = null,
    colorStandard: ColorStandards.Standard? = null,
) {

    /**
     * When true, the catch blocks in drainEncoder and release log and rethrow instead of only
     * printing the stack trace.
     */
    private val debug = false
    companion object {
        private const val TAG = "qq"
    }

    /**
     * Holds an audio output that arrived before the muxer started; status is the codec's output
     * buffer index, which stays unreleased until a later drain writes or releases it.
     */
    private data class AudioOutputInfo(val bufferInfo: MediaCodec.BufferInfo, val status: Int)

    private val mimeType: String
    private val audioMimeType: String
    /**
     * Set only by startMuxerIfReady; MediaMuxer rejects writeSampleData before start, which is why
     * early samples are queued.
     */
    private var muxerStarted: Boolean = false
    private var videoFormat: MediaFormat? = null
    /**
     * -1 until the audio INFO_OUTPUT_FORMAT_CHANGED adds the track.
     */
    private var audioTrackIndex: Int = -1
    private var audioFormat: MediaFormat? = null
    /**
     * -1 until the first video INFO_OUTPUT_FORMAT_CHANGED adds the track.
     */
    private var videoTrackIndex: Int = -1
    private lateinit var videoEncoder: MediaCodec // API 16+
    private var audioEncoder: MediaCodec? = null
    private lateinit var muxer: MediaMuxer       // API 18+

    /** 编码器重建后发出新的 input surface. */
    val surfaceSignal: Subject<Surface> = PublishSubject.create<Surface>()
    /**
     * Replaced when drainEncoder rebuilds the video encoder; producers must switch to the surface
     * emitted on surfaceSignal.
     */
    lateinit var inputSurface: Surface
        private set
    /** release 结束时回调, 参数为是否已被取消 */
    var callback: ((Boolean) -> Unit)? = null
    /**
     * The same MediaFormat object that init builds and configures with, so the 30 fps fallback in
     * init changes it too; drainEncoder reconfigures a reset encoder with it.
     */
    private val videoFormatConfig: MediaFormat

    /**
     * Set from drainEncoder's endOfStream argument; once true, both drain methods return false at
     * once.
     */
    private var finished = false

    /** 取消或 muxer 关闭出错后置为 true。 */
    private val cancelled = AtomicBoolean(false)

    /** 视频编码器需要重置时发出一条 Throwable。 */
    val errorSignal: Subject<Throwable> = PublishSubject.create<Throwable>()

    /** 编码器性能档位。 */
    var performance: EncoderLevelSelector.EncoderLevel =
        EncoderLevelSelector.EncoderLevel.NormalLevel
        private set

    /**
     * Audio outputs dequeued before the muxer started; their buffers still belong to the audio
     * encoder until drainAudioEncoder writes or releases them.
     */
    private val pendingOutputs = mutableListOf<AudioOutputInfo>()
    // muxer 启动前到达的视频数据副本，启动后按顺序写入
    private val pendingVideo = mutableListOf<Pair<ByteBuffer, MediaCodec.BufferInfo>>()
    /**
     * Times audio dequeues; drainAudioEncoder turns the running average into its timeout.
     */
    private val timer = RunningAverageTimer()
    //接收到的帧率，返回给mediaCodec
    private var frameRate: Int
    // 无法直接写 outputUri 时使用的临时文件, release 时拷贝到 outputUri
    private var tempFile: File? = null

    val isMuxerStarted: Boolean get() = muxerStarted

    /**
     * Starts the muxer once every expected track has a format, then writes the queued video copies
     * in arrival order. Returns true only on the call that actually starts it. Example: with
     * hasAudio true, the video format arriving first returns false; the later audio format change
     * starts the muxer. Queued audio is not written here but on the next audio data buffer in
     * drainAudioEncoder.
     */
    private fun startMuxerIfReady(): Boolean {
        if (muxerStarted) return false
        if (videoFormat == null) return false
        if (hasAudio && audioFormat == null) return false // 有 audio 管线但 audio format 还没到
        muxer.start()
        muxerStarted = true
        for ((buf, bi) in pendingVideo) muxer.writeSampleData(videoTrackIndex, buf, bi)
        pendingVideo.clear()
        return true
    }

    /** Returns true if a frame was actually written. */
    private fun writeOutputBuffer(info: MediaCodec.BufferInfo, index: Int): Boolean {
        // Writes one audio output buffer to the audio track; with no audio encoder it returns
        // false at once.
        val encoder = this.audioEncoder ?: return false
        try {
            // Empty buffers and negative timestamps are not written; the finally block still hands
            // them back to the codec.
            if (info.size == 0 || info.presentationTimeUs < 0) {
                return false
            }
            val encoderOutputBuffer =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    encoder.getOutputBuffer(index)
                } else {
                    encoder.outputBuffers[index]
                } ?: throw RuntimeException("encoderOutputBuffer $index was null")
            // Aligns the buffer window with the offset and size in BufferInfo before muxing.
            encoderOutputBuffer.position(info.offset)
            encoderOutputBuffer.limit(info.offset + info.size)
            try {
                muxer.writeSampleData(audioTrackIndex, encoderOutputBuffer, info)
            } catch (e: java.lang.IllegalStateException) {
                e.printStackTrace()
                Log.e(TAG, "error: ${info.size}, ${info.presentationTimeUs}")
                throw e
            }
            return true
        } finally {
            try {
                audioEncoder!!.releaseOutputBuffer(index, false)
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * drains audio encoder.
     *
     * @return 最后一次写入 muxer 是否成功
     */
    fun drainAudioEncoder(): Boolean {
        // After end of stream the audio codec is not touched again.
        if (finished) return false
        // 运行时决定 timeout：首次用 20ms 默认值，之后用运行平均 + 200μs 余量。
        val adaptiveTimeoutUs = ((timer.getAverageNanos() ?: 20_000_000L) / 1000L + 200L)
            .coerceIn(500L, 30_000L)
        // Counts IllegalStateExceptions from dequeue; more than ten ends the drain with the
        // current result, and a status that reaches the end of the loop body resets the count.
        var resetErrorCount = 0
        var written = false
        // Timeout example: an average of 3,000,000 ns gives 3000 + 200 = 3200 µs; before any
        // sample the 20,000,000 ns default gives 20,200 µs; results are clamped to 500..30,000 µs.
        while (true) {
            val info = MediaCodec.BufferInfo()
            val encoderStatus: Int = try {
                // The sample is recorded only when a buffer index comes back, so timeouts and
                // status codes do not enter the average.
                timer.markStart()
                audioEncoder!!.dequeueOutputBuffer(info, adaptiveTimeoutUs)
            } catch (e: IllegalStateException) {
                if (++resetErrorCount > 10) {
                    return written
                }
                MediaCodecHelper.errorIndex
            }
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                return written
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                continue
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each audio format change adds a track; the drain ends here unless this call
                // started the muxer.
                audioFormat = audioEncoder!!.outputFormat
                audioTrackIndex = muxer.addTrack(audioFormat!!)
                if (!startMuxerIfReady()) return written
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: $encoderStatus")
                // let's ignore it
                continue
            } else {
                // log timer end, for recording cost time.
                timer.recordSample()

                val flags = info.flags
                if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    info.size = 0
                }

                // Before the muxer starts, the data buffer is kept unreleased in pendingOutputs
                // and the drain stops, leaving later outputs inside the codec.
                if (info.size != 0 && !muxerStarted) {
                    // muxer 还没起来，缓存这个 output，等 format 都到齐了再顺序回灌。
                    pendingOutputs.add(AudioOutputInfo(info, encoderStatus))
                    return written
                }
                // On the first data buffer after start, queued outputs are written in arrival
                // order before the current one; queued empty or negative-time entries are only
                // released.
                if (pendingOutputs.isNotEmpty()) {
                    // Muxer 就绪了：先把缓存的 output 写进去。
                    for (p in pendingOutputs) {
                        if (p.bufferInfo.size == 0 || p.bufferInfo.presentationTimeUs < 0) {
                            audioEncoder!!.releaseOutputBuffer(p.status, false)
                            continue
                        }
                        writeOutputBuffer(p.bufferInfo, p.status)
                    }
                    pendingOutputs.clear()
                }
                // Empty buffers, including config data zeroed above, are released unwritten and
                // end the drain.
                if (info.size == 0 || info.presentationTimeUs < 0L) {
                    audioEncoder!!.releaseOutputBuffer(encoderStatus, false)
                    return written
                }

                // Muxer 已经就绪：走常规路径，写当前 output。
                written = writeOutputBuffer(info, encoderStatus)
            }
            resetErrorCount = 0
        }
    }

    /**
     * cancel encode.
     */
    fun cancel() {
        // Setting cancelled first makes drain and offer calls return early and makes release pass
        // true to callback; the partial temp file is then deleted and onFinished still gets
        // outputUri.
        cancelled.set(true)
        release()
        // 半成品文件也清掉
        tempFile?.delete()
        onFinished?.invoke(outputUri)
    }

    /**
     * Drains the video encoder into the muxer; releases all resources once endOfStream is set.
     *
     * @return true if a video sample was written
     */
    fun drainEncoder(endOfStream: Boolean, hasNewData: Boolean = true): Boolean {
        // cancel 之后整体返回
        if (finished || cancelled.get()) return false
        // Once called with endOfStream true, every later drain returns false at once.
        finished = endOfStream
        // Becomes true only when a video sample is written in this call, and is the method's
        // result.
        var carryAudio = false
        // Audio is drained first on calls with new data, so its format can reach the muxer before
        // video needs it started.
        if (hasAudio && hasNewData) {
            drainAudioEncoder()
        }

        // Signals end of surface input so the encoder later emits a buffer flagged END_OF_STREAM.
        if (endOfStream) encoderSurfaceEos()

        // Each pass dequeues one output; branches that do not continue reach the break at the
        // bottom, so without endOfStream a call writes at most one video sample.
        while (!cancelled.get()) {
            val info = MediaCodec.BufferInfo()

            val encoderStatus: Int =
                try {
                    videoEncoder.dequeueOutputBuffer(info, timeoutUs)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    MediaCodecHelper.errorIndex
                }
            // On a dequeue failure, errorSignal fires and the encoder is reset and reconfigured
            // with videoFormatConfig; if configure throws CodecException, a new encoder of
            // mimeType is created and configured instead.
            if (encoderStatus == MediaCodecHelper.errorIndex) {
                Log.e(TAG, "encoder dequeueOutputBuffer need reset codec")
                errorSignal.onNext(RuntimeException("encoder dequeueOutputBuffer need reset codec"))
                videoEncoder.reset()
                // configure 失败时重建编码器
                try {videoEncoder.configure(videoFormatConfig, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)}
                catch (e: MediaCodec.CodecException) {
                    kotlin.runCatching {
                        videoEncoder.stop()
                        videoEncoder.release()
                    }
                    videoEncoder = MediaCodec.createEncoderByType(mimeType)
                    videoEncoder.configure(videoFormatConfig,  null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                }
                // 重建后的 inputSurface 通过 surfaceSignal 发出
                inputSurface = videoEncoder.createInputSurface()
                surfaceSignal.onNext(inputSurface)
                videoEncoder.start()
                if (debug) Log.e(TAG, "encoder reset on drainEncoder")
                return carryAudio
            } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At end of stream the loop keeps polling for the EOS buffer; otherwise no output
                // just ends this drain.
                if (endOfStream) {
                    Log.d(TAG, "no output available, spinning to await EOS")
                    continue
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // 不处理，结束本次 drain
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (videoFormat == null) {
                    val newFormat = videoEncoder.outputFormat
                    if (newFormat != null) {
                        videoFormat = newFormat
                        videoTrackIndex = muxer.addTrack(newFormat)
                        // only start muxer when audio and video are ready
                        if (startMuxerIfReady()) continue
                    }
                }
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: $encoderStatus")
                // let's ignore it
                continue
            } else {
                // Before Lollipop the deprecated outputBuffers array is used; both paths throw if
                // the buffer is missing.
                val encodedData =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        videoEncoder.getOutputBuffer(encoderStatus)
                    } else {
                        videoEncoder.outputBuffers[encoderStatus]
                    } ?: throw RuntimeException("encoderOutputBuffer $encoderStatus was null")

                if ((info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    info.size = 0
                }

                // muxer 未起来且当前有数据：缓存一份副本，释放 encodeBuffer 后跳出循环。
                if (info.size != 0 && !muxerStarted) {
                    // Since the muxer cannot take samples yet, the bytes are copied to a heap
                    // buffer so the codec buffer can be released now. Example: offset 16 and size
                    // 4000 give a 4000-byte copy with copyInfo (0, 4000, pts, flags).
                    encodedData.position(info.offset)
                    encodedData.limit(info.offset + info.size)
                    val copy = ByteBuffer.allocate(info.size)
                    copy.put(encodedData)
                    // flip sets position 0 and limit 4000 in that example, so the muxer sees the
                    // whole copy.
                    copy.flip()
                    val copyInfo = MediaCodec.BufferInfo()
                    copyInfo.set(0, info.size, info.presentationTimeUs, info.flags)
                    pendingVideo.add(copy to copyInfo)
                    videoEncoder.releaseOutputBuffer(encoderStatus, false)
                    break
                } else if (info.size != 0) {
                    // Adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(info.offset)
                    encodedData.limit(info.offset + info.size)
                    try {
                        muxer.writeSampleData(videoTrackIndex, encodedData, info)
                        // A failed write is logged and swallowed unless debug is set; the codec
                        // buffer is released either way.
                        carryAudio = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (debug) {
                            Log.e(TAG, "writeSampleData error:" + e.message)
                            throw e
                        }
                    } finally {
                        videoEncoder.releaseOutputBuffer(encoderStatus, false)
                    }
                    // During end of stream, draining continues until the buffer carrying
                    // END_OF_STREAM is written.
                    if (endOfStream && (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        // 未到 EOS，继续取输出。
                        continue
                    }
                } else {
                    // Empty buffers, including zeroed config data, go straight back to the codec.
                    videoEncoder.releaseOutputBuffer(encoderStatus, false)
                }
            }
            break
        }

        // release stops the codecs and the muxer, so this is the last useful drain.
        if (endOfStream) {
            release()
        }
        return carryAudio
    }

    // get the track index assigned to audio stream
    fun getAudioTrackIndex() = audioTrackIndex


    /**
     * offer pcm audio data to mediaCodec.
     * @param input PCM audio data
     * @param presentationTimeUs timestamp
     */
    fun offerAudioEncoder(input: ByteArray, presentationTimeUs: Long) {
        // PCM is queued only if an input buffer frees within timeoutUs; otherwise the chunk is
        // dropped. ByteBuffer.put throws if input is larger than the codec buffer.
        if (cancelled.get()) return
        val inputBufferIndex = audioEncoder!!.dequeueInputBuffer(timeoutUs)

        if (inputBufferIndex < 0) return
        val inputBuffer = audioEncoder!!.getInputBuffer(inputBufferIndex)

        inputBuffer?.clear()
        inputBuffer?.put(input)
        // The whole array is queued from offset 0 of the cleared buffer.
        audioEncoder!!.queueInputBuffer(inputBufferIndex, 0, input.size, presentationTimeUs, 0)
        if (debug) Log.d(TAG, "offerAudioEncoder pts:$presentationTimeUs")


    }

    /**
     * Like offerAudioEncoder but copies only input[offset, offset + size), which lands at the
     * buffer start, so queueInputBuffer uses offset 0.
     */
    fun offerAudioEncoderRange(input: ByteArray, presentationTimeUs: Long, offset: Int, size: Int) {
        if (cancelled.get()) return
        val inputBufferIndex = audioEncoder!!.dequeueInputBuffer(timeoutUs)

        if (inputBufferIndex < 0) return
        val inputBuffer = audioEncoder!!.getInputBuffer(inputBufferIndex)

        inputBuffer?.clear()
        inputBuffer?.put(input, offset, size)
        audioEncoder!!.queueInputBuffer(inputBufferIndex, 0, size, presentationTimeUs, 0)
    }

    /**
     * notify encoder that the video frame data is writen to surface
     */
    private fun encoderSurfaceEos() = videoEncoder.signalEndOfInputStream()

    /**
     * Tears down the video encoder, then the audio encoder, then the muxer, then copies any temp
     * file to outputUri, deletes it, reports to callback and clears both queues. Stop errors are
     * only logged unless debug is set, and each codec is released after its stop attempt.
     */
    fun release() {
        try {
            videoEncoder.stop()
        } catch (e: Exception) {
            e.printStackTrace()
            if (debug) {
                Log.e(TAG, "mEncoder stop error:" + e.message)
                throw e
            }
        }

        videoEncoder.release()

        audioEncoder?.apply {
            try {
                stop()
            } catch (e: Exception) {
                e.printStackTrace()
                if (debug) {
                    Log.e(TAG, "mAudioEncoder stop error:" + e.message)
                    throw e
                }
            }
            release()
        }

        try {
            // MediaMuxer.stop throws on a muxer that never started, so it is skipped then.
            if (muxerStarted) {
                muxer.stop()
            }
            muxer.release()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            tempFile?.delete()
            onFinished?.invoke(outputUri)
            cancelled.set(true)
            if (debug) {
                Log.e(TAG, "mMuxer stop error:" + e.message)
                throw e
            }
        }

        // 临时文件内容拷贝到 outputUri
        tempFile?.takeIf { it.exists() }?.also { temp ->
            val context = PluginConfig.appContext
            // The cache file is reopened through the Uri from FileUri.getOrCreate and copied in
            // 1024-byte chunks into outputUri opened for writing; if either descriptor is null,
            // nothing is copied.
            val fileUri = FileUri.getOrCreate(temp.path)
            context.contentResolver.openFileDescriptor(outputUri, "w")?.use {  d->
                val fos = FileOutputStream(d.fileDescriptor)
                try {
                    context.contentResolver.openFileDescriptor(fileUri.uri, "r")?.use { src ->
                        var fis: FileInputStream? = null
                        try {
                            fis = FileInputStream(src.fileDescriptor)
                            val arr = ByteArray(1024)
                            var len: Int = fis.read(arr)
                            // read returns -1 at end of file; a read of 0 bytes just loops again.
                            while (len >= 0) {
                                fos.write(arr, 0, len)
                                len = fis.read(arr)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            throw e
                        } finally {
                            runCatching { fis?.close() }
                        }
                    }
                } finally {
                    runCatching { fos.close() }
                }
            }
        }

        // The temp file is deleted whether or not the copy happened.
        tempFile?.delete()

        // callback gets true after cancel or a muxer failure, false after a normal finish.
        callback?.invoke(cancelled.get())

        pendingOutputs.clear()
        pendingVideo.clear()
    }

    /**
     * Builds the video format, creates and configures the video encoder, creates its input
     * surface, sets up the optional audio encoder, starts both and opens the muxer.
     */
    init {
        val videoWidth = width
        val videoHeight = height

        this.mimeType = mediaFormat
        this.audioMimeType = audioMimeType ?: "audio/mp4a-latm"

        this.frameRate = frameRate

        val sdkInt = Build.VERSION.SDK_INT

        val videoFormat = MediaFormat.createVideoFormat(mediaFormat, videoWidth, videoHeight)
        videoFormatConfig = videoFormat

        // 部分机型固定使用 30fps
        val deviceName = Build.MODEL
        // On models matched by CodecTuner, frameRate is forced to 30 before it goes into the
        // format.
        if (CodecTuner.isM2010Model(deviceName) || CodecTuner.isSmJ415nModel(deviceName)) {
            this.frameRate = 30
        }
        Log.d(TAG, "encode format : " + mediaFormat + ", " + videoWidth + ", " + videoHeight + ", bitrate:" + bitRate + ", fps:" + this.frameRate)

        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate)
        videoFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)
        // From API 25 the key frame interval is written as a float; older versions take an
        // integer.
        if (sdkInt >= Build.VERSION_CODES.N_MR1) {
            videoFormat.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval.toFloat())
        } else {
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
        }

        // KEY_ROTATION is only set from API 23, with null meaning 0.
        if (sdkInt >= Build.VERSION_CODES.M) {
            videoFormat.setInteger(MediaFormat.KEY_ROTATION, rotation ?: 0)
        }

        // 颜色空间：按外部传入的 [colorStandard] 和分辨率写入 format
        ColorStandards.applyColorStandard(videoFormat, colorStandard, videoWidth, videoHeight)
        ColorStandards.detectColorStandard(videoFormat)
            ?.also { Log.d("MediaFormatCompat", "encode colorStandard:$it") }

        // A CodecException on creation is logged, reported as a DecoderException on frameSubject
        // and rethrown; an IllegalArgumentException falls back to a named encoder that
        // MediaCodecQuery finds for this format and frame rate, or is rethrown if none is found.
        try {
            videoEncoder = MediaCodec.createEncoderByType(mediaFormat)
        } catch (e: MediaCodec.CodecException) {
            e.printStackTrace()
            if (sdkInt >= Build.VERSION_CODES.M) {
                when (e.errorCode) {
                    MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE -> {
                        Log.e(TAG, "MediaCodec exception ERROR_INSUFFICIENT_RESOURCE")
                    }
                    MediaCodec.CodecException.ERROR_RECLAIMED -> {
                        Log.e(TAG, "MediaCodec exception ERROR_RECLAIMED")
                    }
                }
            } else {
                Log.e(TAG, "MediaCodec exception not specified.")
            }
            PluginConfig.frameSubject.onNext(DecoderException("encoder open failed.", 1000))
            throw e
        } catch (e: IllegalArgumentException) {
            // 按编码器名称创建
            val encoderName = MediaCodecQuery.findEncoderName(videoFormat, this.frameRate)
            if (encoderName != null) {
                videoEncoder = MediaCodec.createByCodecName(encoderName)
            } else {
                throw e
            }
        }

        // 等级选择
        performance = EncoderLevelSelector.selectLevel(videoEncoder, this.mimeType, width, height, PluginConfig.isAutoMode)
        // performance is chosen from the created encoder, mime type and size, and is only logged
        // and exposed here.
        Log.d(TAG, "videoEncoderCore video encoderName:${videoEncoder.name}, performance:${performance}")

        // configure 失败时降到 30fps 再试一次，仍失败则上报后抛出
        try {
            // On a first configure failure the recovery handler runs, the shared format drops to
            // 30 fps and configure is retried; a second failure goes to the retry handler and is
            // rethrown.
            try {
                videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            } catch (e: MediaCodec.CodecException) {
                CodecRecovery.handleConfigureFailure( videoEncoder, e)
                videoFormatConfig?.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }
        } catch (e: MediaCodec.CodecException) {
            CodecRecovery.handleConfigureRetryFailure(videoEncoder, e)
            throw e
        }
        // Surface input must be created after configure and before start.
        inputSurface = videoEncoder.createInputSurface()

        if (hasAudio) {
            val audioFormat = MediaFormat()
            audioFormat.setString(MediaFormat.KEY_MIME, this.audioMimeType)
            // Defaults of 48000 Hz and 2 channels apply when the caller gives none.
            val sampleRate = sampleRate ?: 48000
            val channelCount = channelCount ?: 2

            audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate)
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount)
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitRate ?: 320000)

            // A codec name found by MediaCodecQuery wins; otherwise any encoder for audioMimeType
            // is created.
            val aacEncoderName = MediaCodecQuery.findEncoderName(audioFormat)
            if (aacEncoderName != null) {
                audioEncoder = MediaCodec.createByCodecName(aacEncoderName)
            } else {
                audioEncoder = MediaCodec.createEncoderByType(this.audioMimeType)
            }

            Log.d(TAG, "videoEncoderCore audio encoderName:${audioEncoder?.name}")
            // KEY_AAC_PROFILE is set only if the encoder lists the expected profile, AAC LC by
            // default; otherwise the key stays unset.
            audioEncoder?.codecInfo?.getCapabilitiesForType(this.audioMimeType)?.profileLevels?.apply {
                val expectProfile: Int = audioProfile ?: MediaCodecInfo.CodecProfileLevel.AACObjectLC
                for (level in this) {
                    if (level.profile == expectProfile) {
                        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, expectProfile)
                        Log.d(TAG, "audio encoder set profile:$expectProfile")
                        break
                    }
                }
            }

            audioEncoder?.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        }

        // Both encoders start before the muxer exists, so nothing drains until construction ends.
        videoEncoder.start()
        audioEncoder?.start()

        // From API 26 the muxer writes to outputUri through a read-write descriptor; if opening it
        // fails or yields null, and always on older APIs, it writes temp_encoding.mp4 in the
        // external cache dir, which release copies to outputUri.
        muxer = if (sdkInt >= 26) {
            var tempMuxer: MediaMuxer? = null
            val context = PluginConfig.appContext
            try {
                context.contentResolver.openFileDescriptor(outputUri, "rw")?.use {
                    tempMuxer = MediaMuxer(it.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            if (tempMuxer == null) {
                tempFile = File(PluginConfig.appContext.externalCacheDir, "temp_encoding.mp4")
                MediaMuxer(tempFile!!.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            } else {
                tempMuxer!!
            }
        } else {
            tempFile = File(PluginConfig.appContext.externalCacheDir, "temp_encoding.mp4")
            MediaMuxer(tempFile!!.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        }

        // The orientation hint must be set before the muxer starts, which happens only during a
        // drain.
        if (orientationHint != null) {
            muxer.setOrientationHint(orientationHint)
        }
    }
}
