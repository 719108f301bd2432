/*
 * Prepares media items for playback. Each video is probed for key-frame and timestamp statistics,
 * then either passed through or re-encoded through a decoder, GL surfaces and an encoder. Each gif
 * becomes an mp4, and each other image is saved as an image file or as raw yuv data. normalizeList
 * takes the items in order through normalizeInternal, which builds a VideoNormalizeTask or
 * ImageNormalizeTask, registers it in runnables so cancelAll can release it, and copies its
 * NormalizedResult onto the item. When an item yields no result, a codec error leads to an ffmpeg
 * downscale and any other failure leads to an ffmpeg transcode, whose output is checked again by a
 * VideoNormalizeTask. Results are shared across instances through the static normalizedCache keyed
 * by source path, and video statistics are kept in an in-memory LRU plus one JSON file per source.
 */
package com.quavetia.plugin.media.codec.common

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.opengl.EGL14
import android.opengl.Matrix
import android.os.Build
import android.util.Log
import android.util.LruCache
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavetia.plugin.media.audio.converter.AudioDecoder
import com.quavetia.plugin.media.codec.decoder.YuvFrameIo
import com.quavetia.plugin.media.codec.decoder.CodecTuner.CodecQuirks
import com.quavetia.plugin.media.common.CacheType
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.config.Resolution
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.min
import org.apache.commons.io.FileUtils
import unnamed.CodecErrorReporter
import unnamed.DecoderCore
import unnamed.EglCore
import unnamed.TextureMovieEncoder
import unnamed.VideoTranscoder
import unnamed.SimpleRenderer
import unnamed.GlFilterRenderer
import unnamed.GifConverter
import unnamed.FrameLayer
import unnamed.JsonSerializable
import unnamed.VideoEncoderCore
import unnamed.FFprobeKitHelper
import unnamed.MediaPrefs
import unnamed.WaveformCache
import unnamed.OffscreenSurface
import unnamed.GlRenderer
import kotlin.jvm.internal.Ref
import com.linecorp.kale.android.filter.oasis.filter.utils.WindowSurface
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * fileProvider supplies every cache, temp and output path used below. onLog receives the
 * statistics lines built by reportStats, and when it is null no statistics are produced.
 */
class MediaNormalizer(
    private val fileProvider: FileCachePaths,
    private val mediaPrefs: MediaPrefs,
    private val onLog: ((String) -> Unit)?
) {

    /**
     * State here is static, so every MediaNormalizer and every task shares the same result and
     * statistics caches.
     */
    companion object {
        val LOG_TAG = "MediaNormalizer"
        /**
         * Maps a source path key to the last result for it, so a later normalize with the same key
         * can skip work. VideoNormalizeTask reuses an entry only while its output file still
         * exists, while ImageNormalizeTask returns the entry as it is.
         */
        val normalizedCache = ConcurrentHashMap<String, NormalizedResult>()

        /**
         * LRU keyed by source path whose budget is counted with sizeInBytes rather than entry
         * count. For example, an info with 900 frames counts as 900 * 12 + 100 = 10,900 of the
         * 1,048,576 limit, and a null value counts as 0.
         */
        private val videoInfoCache = object : LruCache<String, VideoInfo>(1_048_576) {
            override fun sizeOf(key: String, value: VideoInfo?): Int {
                return value?.sizeInBytes() ?: 0
            }
        }

        @Keep
        private class VideoInfo : Serializable, JsonSerializable {
            // metas
            var srcWidth = -1
            var srcHeight = -1
            /**
             * Total track duration in microseconds, taken from the track format.
             */
            var durationUs = -1.0
            /**
             * Length of the span that was scanned, which is the smaller of durationUs and 15 s. A
             * 40 s video gives 1.5E7, and an 8 s video gives 8E6.
             */
            var checkDurationUs = -1.0
            /**
             * Largest positive gap between consecutive sync samples, or -1 while no such gap has
             * been seen.
             */
            var maxIFrameInterval = -1L
            /**
             * Together with the next field, this counts the key frames scanned and sums the gaps
             * between them.
             */
            var iFrameCount = 0
            var sumIFrameInterval = 0L
            /**
             * Average gap between sorted frame timestamps, or -1 when no frame was scanned.
             * normalize passes it to decodeFrames as the synthetic frame spacing.
             */
            var avgFrameInterval = -1L
            /**
             * Timestamp of the previous video sample during the scan, used to spot timestamps that
             * go backwards. It is reused as a cursor while the average is computed.
             */
            var beforePresentationTimeUs = -1L
            /**
             * Starts at 0, so the first key frame's interval is measured from time zero.
             */
            var beforeIFramePresentationTimeUs = 0L

            // error types
            var isPresentationTimeError = false

            // values
            var filepath = ""
            /**
             * One entry per scanned video sample, in extractor order during the scan and sorted by
             * presentation time afterwards.
             */
            val frameInfos: MutableList<FrameInfo> = ArrayList()

            /**
             * Replaces any existing file at getVideoInfoPath with this object's JSON. Any
             * exception is printed and turned into false, so a failed write never interrupts
             * normalize.
             */
            fun saveToFile(fileProvider: FileCachePaths): Boolean {
                try {
                    val infoPath = fileProvider.getVideoInfoPath(filepath)

                    val dstFile = File(infoPath)
                    if (dstFile.exists()) dstFile.delete()

                    dstFile.createNewFile()
                    FileUtils.writeStringToFile(dstFile, toJSON(), Charset.defaultCharset())
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }

                return true
            }

            /**
             * A cached or loaded info is reused only when this holds. An info without frames,
             * duration or dimensions makes normalize scan the file again.
             */
            fun getValid(): Boolean {
                return filepath.isNotEmpty()
                        && frameInfos.isNotEmpty()
                        && durationUs > 0
                        && srcWidth > 0
                        && srcHeight > 0
            }

            /**
             * Rough memory estimate used as the LRU weight: 12 per frame plus 100, so 450 frames
             * give 5,500.
             */
            fun sizeInBytes(): Int {
                return (frameInfos.size * 12) + 100
            }

            /**
             * Pretty-printed Gson output of every field, including the full frameInfos list.
             */
            override fun toJSON(): String {
                val builder = GsonBuilder().setPrettyPrinting()
                return builder.create().toJson(this)
            }

            override fun toString(): String {
                return "$filepath, duration:$durationUs, w:$srcWidth, h:$srcHeight, iFrameCount:$iFrameCount, avgFrameInterval:$avgFrameInterval, isPresentationTimeError:$isPresentationTimeError, frameInfoCount:${frameInfos.size}"
            }

            companion object {
                /**
                 * Returns null when no file exists for the path. The file's modification time is
                 * refreshed each time the file is found. JSON that Gson cannot parse is printed,
                 * the file is deleted and null is returned, so the next normalize rescans and
                 * rewrites it.
                 */
                fun load(fileProvider: FileCachePaths, filepath: String): VideoInfo? {
                    var videoInfo: VideoInfo? = null
                    val infoPath = fileProvider.getVideoInfoPath(filepath)
                    val videoInfoFile = File(infoPath)
                    if (videoInfoFile.exists()) {
                        videoInfoFile.setLastModified(System.currentTimeMillis())
                        val json = FileUtils.readFileToString(videoInfoFile, Charset.defaultCharset())
                        val type = object : TypeToken<VideoInfo>() {}.type
                        try {
                            val loaded: VideoInfo? = Gson().fromJson(json, type)
                            Log.d(LOG_TAG, "videoInfo from file. $loaded")
                            videoInfo = loaded
                        } catch (e: Exception) {
                            e.printStackTrace()
                            videoInfoFile.delete()
                        }
                    }
                    return videoInfo
                }
            }
        }
    }

    /**
     * Outcome of one normalize call, which normalizeInternal copies onto the item. A null
     * outputFilePath leaves the item's normalizedFilePath unchanged there. The nullable fields
     * stay null for results that did not measure them, such as image results or passed-through
     * files.
     */
    data class NormalizedResult(
        val isPresentationTimeError: Boolean,
        val isReEncoded: Boolean,
        val outputFilePath: String?,
        val avgFrameIntervalUs: Long = -1L,
        val isLowIFrame: Boolean = false,
        val isAlphaImage: Boolean? = null,
        val bFrames: Int? = null,
        val colorStandard: ColorStandards.Standard? = null,
        val reEncodeBitMask: Int? = null,
        val maxIFrameIntervalUs: Long? = null
    )

    /**
     * Checks one video file and, only when needed, re-encodes it into outputPath. The extractor is
     * opened at construction. normalize then reads the tracks, loads or scans VideoInfo, builds a
     * re-encode mask and either returns at once or runs decodeFrames through the GL pipeline and
     * waits on lock for the encoder. getCheckedFilePathKey gives the normalizedCache key, and
     * getNormalizedPath supplies the output path reported by the early-return result.
     */
    class VideoNormalizeTask(
        private val filePath: String,
        private val fileProvider: FileCachePaths,
        private val rotation: Rotation,
        private val decoderCore: DecoderCore,
        private val progress: (ProgressStage, Float) -> Unit,
        private val mediaPrefs: MediaPrefs,
        private val outputPath: String = fileProvider.getNvcPath(filePath),
        private val isEnableAudio: Boolean,
        private val mediaSoundSampleRateConvertedMap: ConcurrentHashMap<String, AudioDecoder>,
        private val getCheckedFilePathKey: () -> String = { filePath },
        private val getNormalizedPath: (() -> String)? = null,
        private val iFrameCheckLevel: DecodePriority = DecodePriority.NORMAL,
        reEncodeCheckLevel: QualityLevel = QualityLevel.NORMAL,
        private val isPip: Boolean = false
    ) : NormalizeCallback {
        // Opened in init on filePath. It is shared by the statistics scan and the decode, and
        // freed by release.
        private val mediaExtractor = MediaExtractor()
        // Guards isEncoderDone. normalize waits on it, and the encoder's release callback or a
        // cancelling release notifies it.
        private val lock = java.lang.Object()
        // The statistics scan reports up to 0.6 of the progress and the audio conversion the
        // remaining 0.4. normalize moves everything to video when there is no audio track.
        private var videoProgressRatio = 0.6f
        private var audioProgressRatio = 0.4f
        // EGL context created on the caller's current context. The window surface over the encoder
        // input is built on it.
        private var mediaCodecDecoder: EglCore? = null
        // Window surface over the encoder's input surface, which onFrame draws each frame into.
        private var inputSurface: WindowSurface? = null
        // Offscreen surface the decoder renders into, sized to the target width and height. Its
        // texture is what mTexRenderWriter draws.
        private var outputSurface: OffscreenSurface? = null
        private var mTexRender: GlRenderer? = null
        private var mTexRenderWriter: SimpleRenderer? = null
        private var mPixelShaderWriter: GlRenderer? = null
        // Draws the decoded texture onto inputSurface with the rotation matrix built in onFrame.
        private var mediaMuxer: GlFilterRenderer? = null
        // Video decoder. release stops and frees it only while muxerStarted is true.
        private var mediaCodec: MediaCodec? = null
        private var muxerStarted = false
        // Decodes the source audio for interleaving, and is set only on the re-encode path.
        private var audioDecoder: AudioDecoder? = null
        // Drains the encoder. A cancelling release asks it to release, and a plain release asks it
        // to end the stream and quit.
        private var bufferReadCallback: TextureMovieEncoder? = null
        // Set by release(true). decodeFrames checks it before every sample and before rendering.
        private var isCanceled = false
        // Together with the next field, these mark a completed release and the end of the encoder.
        private var isReleased = false
        private var isEncoderDone = false

        // setDataSource throws when the file cannot be opened, so construction itself fails for an
        // unreadable path.
        init {
            val uri = FileUri.getOrCreate(filePath).uri
            mediaExtractor.setDataSource(PluginConfig.appContext, uri, null)
        }

        // Writes decoded audio samples whose timestamp is not later than ptsUs; a later sample is kept as pending.
        private fun writeAudioUntil(decoder: AudioDecoder, ptsUs: Long, writeAudio: (ByteArray, Long) -> Unit) {
            // The loop repeats only through continue. Every other path reaches the break, so it
            // ends as soon as one sample is held back or the decoder is stopped. With ptsUs
            // 100000, a pending sample at 80000 is written, a drained sample at 90000 is written,
            // and one at 120000 is kept with loopOffset 120000.
            while (!decoder.isDone) {
                if (decoder.buffer != null) {
                    // While buffer is set, loopOffset holds that pending sample's timestamp rather
                    // than a loop position.
                    if (decoder.loopOffset <= ptsUs) {
                        val pending = decoder.buffer!!
                        writeAudio(pending, decoder.loopOffset)
                        decoder.buffer = null
                        continue
                    }
                } else {
                    val sample = decoder.drain()
                    // A null drain means no more audio, so the decoder is marked stopped and the
                    // loop ends.
                    if (sample == null) {
                        decoder.setStopped(true)
                    } else {
                        val data = sample.first
                        val samplePtsUs = sample.second
                        if (samplePtsUs <= ptsUs) {
                            writeAudio(data, samplePtsUs)
                            continue
                        }
                        decoder.buffer = data
                        decoder.loopOffset = samplePtsUs
                    }
                }
                break
            }
        }

        // Used when the source cannot be processed here (no video track, no audio decoder, or
        // unsupported HEVC). It returns a result pointing at an output already on disk, caches it
        // and refreshes its time. It returns null when that file is absent, and every caller then
        // throws instead.
        private fun passThroughResult(path: String, colorStandard: ColorStandards.Standard?): NormalizedResult? {
            val file = File(path)
            if (file.exists()) {
                val result = NormalizedResult(false, true, path, colorStandard = colorStandard)
                normalizedCache[getCheckedFilePathKey()] = result
                file.setLastModified(System.currentTimeMillis())
                return result
            }
            return null
        }

        // Opens a separate extractor so normalize can verify the finished output. Any failure
        // gives -1, which the caller treats the same as zero tracks.
        private fun getTrackCount(path: String): Int {
            var extractor: MediaExtractor? = null
            try {
                extractor = MediaExtractor()
                val uri = FileUri.getOrCreate(path).uri
                extractor.setDataSource(PluginConfig.appContext, uri, null)
                return extractor.trackCount
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                runCatching { extractor?.release() }
            }
            return -1
        }

        // Feeds samples of trackIndex to codec and stamps them with frameIntervalUs * frameIndex
        // instead of their source times. Each decoded frame is rendered to outputSurface and
        // handed to onFrame with a nanosecond time, after audio up to that time has been written.
        // Frames closer than minFrameGapUs to the last rendered one are dropped. The loop ends at
        // the end of the samples, on the end-of-stream flag, on cancel, or at the retry limit.
        // DecodeRetryException is thrown when no input buffer was ever obtained or the codec fails
        // before its first output.
        private fun decodeFrames(
            extractor: MediaExtractor,
            codec: MediaCodec?,
            audioDecoder: AudioDecoder?,
            trackIndex: Int,
            frameIntervalUs: Long,
            durationUs: Double,
            renderFrame: (Long) -> Int,
            onFrame: (Int, Long) -> Unit,
            writeAudio: (ByteArray, Long) -> Unit,
            reportProgress: (ProgressStage, Float) -> Unit,
            minFrameGapUs: Long
        ) {
            // One BufferInfo is reused for every dequeue, so its flags and size always describe
            // the latest output buffer.
            val info = MediaCodec.BufferInfo()
            // Stays -1 until the first render, so the first decoded frame is never skipped.
            var lastRenderedPtsUs = -1L
            // Consecutive failed input attempts. A success resets it, and the fourth consecutive
            // failure ends the loop.
            var retryCount = 0
            // Once any input buffer has been obtained, later failures reset the decoder instead of
            // throwing DecodeRetryException.
            var inputAcquired = false
            // Consecutive INFO_TRY_AGAIN_LATER results. The check throws when it is already 20,
            // that is on the 21st in a row, and any rendered output resets it.
            var drainFailCount = 0
            // Counts the samples that produced output and gives the synthetic timestamp. With a
            // 33333 µs interval, frame 3 is stamped 99999 µs.
            var frameIndex = 0
            var isEnded = false
            var hasOutput = false
            var progressCount = 0
            var isSkipped = false
            while (!isCanceled && !isEnded) {
                val sampleTrackIndex = extractor.sampleTrackIndex
                // A sample time of -1 means the extractor has no more samples.
                if (extractor.sampleTime == -1L) {
                    break
                }
                // The audio track is selected too, so its samples are skipped here by the advance
                // in the last branch.
                if (sampleTrackIndex == trackIndex) {
                    var buffer: ByteBuffer? = null
                    var inputIndex = -1
                    var nextRetryCount: Int
                    try {
                        if (codec != null) {
                            // First wait for an input buffer is 300000 µs, that is 300 ms.
                            inputIndex = decoderCore.dequeueInputBuffer(codec, 300000L)
                        }
                        if (inputIndex >= 0) {
                            inputAcquired = true
                            buffer = DecoderCore.inputBufferGetter(codec!!, inputIndex)
                        } else {
                            // If the first wait fails, up to 10 more waits of 12.5 ms each are
                            // tried.
                            if (codec != null) {
                                Log.d(DecoderCore.TAG, "feedInput begin " + null)
                                System.currentTimeMillis()
                                var index = -1
                                var attempts = 0
                                while (index < 0 && attempts < 10) {
                                    attempts++
                                    index = decoderCore.dequeueInputBuffer(codec, 12500L)
                                }
                                inputIndex = index
                            }
                            buffer = null
                        }
                        // Throws when no buffer index was obtained, which moves control to the
                        // catch below.
                        check(inputIndex >= 0) { "need reset" }
                        nextRetryCount = 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failure before any input buffer was ever obtained becomes
                        // DecodeRetryException. normalize turns this into a codec NormalizeError,
                        // and normalizeList then falls back to an ffmpeg downscale.
                        if (!inputAcquired) {
                            throw DecodeRetryException()
                        }
                        nextRetryCount = retryCount + 1
                        // With retryCount already 3 this is the fourth failure in a row, so
                        // decoding stops. Otherwise the same codec is reset and reconfigured
                        // before the next sample.
                        if (retryCount == 3) {
                            break
                        }
                        resetDecoder(trackIndex, extractor, codec!!)
                    }
                    // Without a buffer the current sample is skipped, and reaching the end of the
                    // samples ends the loop.
                    if (inputIndex < 0) {
                        if (!isCanceled && !extractor.advance()) {
                            isEnded = true
                        }
                    } else {
                        var size = -1
                        try {
                            // readSampleData throws IllegalArgumentException when the sample does
                            // not fit the buffer. size then stays -1 and the sample is skipped in
                            // the final branch.
                            size = if (buffer != null) extractor.readSampleData(buffer, 0) else -1
                        } catch (e: IllegalArgumentException) {
                        }
                        if (size >= 0) {
                            // The frame label lets the status-code branches leave with
                            // return@frame. This skips the counters and the trailing advance, so
                            // each of those branches advances the extractor itself.
                            run frame@{
                                if (sampleTrackIndex == trackIndex) {
                                    // Source timestamps are replaced by an even spacing. For
                                    // example, with avgFrameInterval 40000 the frames are stamped
                                    // 0, 40000, 80000 and so on.
                                    val ptsUs = frameIntervalUs * frameIndex
                                    if (!isEnded) {
                                        decoderCore.queueInputBuffer(codec!!, inputIndex, size, ptsUs)
                                        // An IllegalStateException before any output becomes
                                        // DecodeRetryException. After the first output it is
                                        // rethrown to normalize's handlers.
                                        val dequeued = try {
                                            codec.dequeueOutputBuffer(info, 300000L)
                                        } catch (e: IllegalStateException) {
                                            if (!hasOutput) {
                                                throw DecodeRetryException()
                                            }
                                            throw e
                                        }
                                        var outputIndex = dequeued
                                        // When a non-first frame gives no output, up to 30 more
                                        // samples are fed, each with a 25 ms wait, until an output
                                        // buffer appears. These extra samples keep their source
                                        // timestamps and do not advance frameIndex.
                                        if (dequeued < 0 && ptsUs > 0L) {
                                            // Feed more samples until the decoder produces an output buffer.
                                            try {
                                                System.currentTimeMillis()
                                                var attempts = 0
                                                var retriedIndex = -1
                                                while (retriedIndex < 0 && attempts < 30) {
                                                    attempts++
                                                    val index = decoderCore.dequeueInputBuffer(codec, 25000L)
                                                    if (index < 0) {
                                                        continue
                                                    }
                                                    val retryBuffer = DecoderCore.inputBufferGetter(codec, index)
                                                    // A null buffer is handed back through
                                                    // queueInputBuffer with size -1, and the attempt
                                                    // still counts toward the 30.
                                                    if (retryBuffer == null) {
                                                        decoderCore.queueInputBuffer(codec, index, -1, 0L)
                                                        Log.e("DecoderCore", "inputBuffer is null")
                                                        continue
                                                    }
                                                    extractor.advance()
                                                    val readSize = try {
                                                        extractor.readSampleData(retryBuffer, 0)
                                                    } catch (e: IllegalArgumentException) {
                                                        // Stops the extra feeding. retriedIndex is then
                                                        // still -1, the same value as INFO_TRY_AGAIN_LATER,
                                                        // so the pass below counts as a failed drain.
                                                        Log.e("DecoderCore", "inputBuffer length:" + retryBuffer.array().size)
                                                        break
                                                    }
                                                    val sampleTime = extractor.sampleTime
                                                    decoderCore.queueInputBuffer(codec, index, readSize, sampleTime)
                                                    retriedIndex = codec.dequeueOutputBuffer(info, 25000L)
                                                }
                                                outputIndex = retriedIndex
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                        when {
                                            outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                                                val failCount = drainFailCount + 1
                                                check(drainFailCount < 20) { "drain failed." }
                                                extractor.advance()
                                                drainFailCount = failCount
                                                return@frame
                                            }
                                            outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                                                extractor.advance()
                                                return@frame
                                            }
                                            outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                                                extractor.advance()
                                                return@frame
                                            }
                                            // Any other negative index is not a documented status
                                            // code, so decoding is aborted.
                                            outputIndex < 0 -> throw RuntimeException("unexpected result from decoder.dequeueOutputBuffer: $outputIndex")
                                        }
                                        // The end-of-stream flag stops the loop after this frame
                                        // is handled.
                                        isEnded = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                                        if (frameIntervalUs > 0L) {
                                            // Example with minFrameGapUs 30000 and a 16666 µs
                                            // interval: frame 1 is 16666 after frame 0 and is
                                            // skipped, and frame 2 is 33332 after frame 0 and is
                                            // rendered. This halves 60 fps to 30.
                                            isSkipped = lastRenderedPtsUs != -1L && ptsUs - lastRenderedPtsUs < minFrameGapUs
                                            if (!isSkipped) {
                                                lastRenderedPtsUs = ptsUs
                                            }
                                        }
                                        // Releasing with render true sends the frame to
                                        // outputSurface, while false discards it. Empty buffers
                                        // are never rendered.
                                        val doRender = !isSkipped && !isCanceled && info.size != 0
                                        codec.releaseOutputBuffer(outputIndex, doRender)
                                        if (doRender) {
                                            // renderFrame waits for the frame on outputSurface and
                                            // draws it, returning the texture id handed to
                                            // onFrame.
                                            val textureId = renderFrame(ptsUs)
                                            if (audioDecoder != null) {
                                                // Audio up to this video time is written before the
                                                // frame itself.
                                                writeAudioUntil(audioDecoder, ptsUs, writeAudio)
                                            }
                                            // onFrame takes nanoseconds, hence the factor of 1000.
                                            onFrame(textureId, 1000 * ptsUs)
                                        }
                                        hasOutput = true
                                        drainFailCount = 0
                                    }
                                    // Progress is reported on every 10th frame as ptsUs /
                                    // durationUs. For example, 5,000,000 of 20,000,000 gives 0.25.
                                    if (progressCount % 10 == 0) {
                                        reportProgress(ProgressStage.RE_ENCODING, (ptsUs / durationUs).toFloat())
                                    }
                                    progressCount++
                                    frameIndex++
                                }
                                extractor.advance()
                            }
                            retryCount = nextRetryCount
                            continue
                        }
                        if (!isCanceled && !extractor.advance()) {
                            isEnded = true
                        }
                    }
                    retryCount = nextRetryCount
                } else if (!extractor.advance()) {
                    break
                }
            }
            // Once video ends, Long.MAX_VALUE lets all remaining audio be written.
            if (audioDecoder != null) {
                writeAudioUntil(audioDecoder, Long.MAX_VALUE, writeAudio)
            }
        }

        // Picks the largest preset below the source that the device can decode, keeping the aspect ratio.
        private fun selectResolution(width: Int, height: Int, format: MediaFormat, maxPreset: Resolution): SizeCompat {
            // Presets no larger than maxPreset, largest first, so the first one that fits is the
            // biggest.
            val sizes = Resolution.values()
                .filter { it.resolution <= maxPreset.resolution }
                .map { it.resolution }
                .reversed()
            val ratio = width.toDouble() / height
            for (size in sizes) {
                // A preset qualifies only when it is smaller than both source sides and the scaled
                // size is decodable. When none qualifies, the source size is kept.
                if (width > size && height > size) {
                    val compat = MediaCodecHelper.computeScaledSize(size, ratio)
                    if (compat == null || !isDecodeSizeSupported(format, compat.width, compat.height)) {
                        continue
                    }
                    return compat
                }
            }
            return SizeCompat(width, height)
        }

        // When any re-encode flag is set, a fixed 1,000,000 µs is reported instead of the measured
        // maximum.
        private fun maxIFrameIntervalUs(mask: Int, info: VideoInfo): Long {
            if (StatFlag.hasAnyFlagInMask(mask)) {
                return 1000000L
            }
            return info.maxIFrameInterval
        }

        // Reconfigures the same codec on outputSurface after a reset, with the same color-format
        // value normalize sets. outputSurface must already exist.
        private fun resetDecoder(trackIndex: Int, extractor: MediaExtractor, codec: MediaCodec): MediaCodec {
            val trackFormat = extractor.getTrackFormat(trackIndex)
            trackFormat.setInteger("color-format", 2130708361)
            codec.reset()
            codec.configure(trackFormat, outputSurface!!.surface, null, 0)
            codec.start()
            return codec
        }

        // Converts the audio track to 48kHz unless it already is or a converted file exists.
        private fun convertAudioSampleRate(path: String, format: MediaFormat?, onProgress: (Float) -> Unit) {
            // Without an audio format there is nothing to convert, so the audio share of progress
            // is completed at once.
            if (format == null) {
                onProgress(1.0f)
                return
            }
            try {
                if (format.getInteger("sample-rate") == 48000) {
                    return
                }
                // The map is shared with the owning MediaNormalizer, so a path converted by an
                // earlier task is not converted again, and shutdown can stop every converter in
                // it.
                if (mediaSoundSampleRateConvertedMap.containsKey(path)) {
                    return
                }
                val convertedPath = AudioDecoder.getCachedFilePath(fileProvider, path, CacheType.diskCache())
                val convertedFile = File(convertedPath)
                // A converted file left from an earlier run is reused, and its time is refreshed.
                if (convertedFile.exists()) {
                    convertedFile.setLastModified(System.currentTimeMillis())
                    return
                }
                try {
                    val converter = AudioDecoder(
                        path, fileProvider, 1.0, 1.0,
                        forcePrepare = false,
                        voiceChanger = null,
                        convertFilePolicy = CacheType.diskCache(),
                        forceConvert = true,
                        progressListener = onProgress
                    )
                    mediaSoundSampleRateConvertedMap[path] = converter
                    converter.setStopped(false)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            } finally {
                // Runs on every way out, including the early returns above, so progress always
                // reaches the end of the audio share.
                onProgress(1.0f)
            }
        }

        // Builds a format with only the mime and the candidate size. A failing query counts as
        // unsupported.
        private fun isDecodeSizeSupported(format: MediaFormat, width: Int, height: Int): Boolean {
            val codecs: List<String> = try {
                val sizeFormat = MediaFormat()
                sizeFormat.setString("mime", format.getString("mime"))
                sizeFormat.setInteger("width", width)
                sizeFormat.setInteger("height", height)
                CodecFinder.findCodecs(true, CodecFinder.Companion.Query.ByFormat(sizeFormat))
            } catch (e: Exception) {
                emptyList()
            }
            Log.d(LOG_TAG, "supportDecodeSize size:$width:$height, supportCodecs:$codecs")
            return CodecFinder.filterSupported(codecs).isNotEmpty()
        }

        override fun release(isCanceled: Boolean) {
            // Later calls do nothing, so normalize and its caller can both call release; only a
            // first cancel after a plain release still wakes normalize and deletes the output.
            if (isReleased && (!isCanceled || this.isCanceled)) return
            // Recording the cancel flag first makes a running decodeFrames loop stop at its next
            // check.
            this.isCanceled = isCanceled
            mediaExtractor.release()
            try {
                // Stops the decoder only after normalize has started it.
                if (muxerStarted) {
                    muxerStarted = false
                    mediaCodec?.stop()
                    mediaCodec?.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                audioDecoder?.setStopped(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cancel path: the encoder is asked to release, normalize's wait is woken, and the
            // partial output file is deleted.
            if (isCanceled) {
                bufferReadCallback?.requestRelease()
                synchronized(lock) {
                    isEncoderDone = true
                    lock.notifyAll()
                }
                val file = File(outputPath)
                if (file.exists()) {
                    file.delete()
                }
            } else {
                // Plain path: the stream is ended and the encoder quits. Here isEncoderDone is set
                // only by the ReleaseCallback given to TextureMovieEncoder.
                bufferReadCallback?.requestEndOfStream()
                bufferReadCallback?.requestQuit()
            }
            // What the first release freed is not freed again.
            if (isReleased) return
            // GL objects are freed once, in this order, after the decoder and encoder have been
            // told to stop.
            mTexRender?.release()
            mPixelShaderWriter?.release()
            mTexRenderWriter?.release()
            mediaMuxer?.release()
            outputSurface?.cancel()
            outputSurface?.release()
            inputSurface?.release()
            mediaCodecDecoder?.release()
            isReleased = true
        }

        override fun normalize(): NormalizedResult {
            // Progress starts here and, on a cache hit, jumps straight to pass-through.
            progress(ProgressStage.VIDEO_FORMAT, 0f)
            // A cached entry is reused only while its outputFilePath names an existing file.
            // Otherwise the entry is removed and the file is checked again.
            if (normalizedCache.containsKey(getCheckedFilePathKey())) {
                val cached = normalizedCache[getCheckedFilePathKey()]!!
                val cachedPath = cached.outputFilePath
                if (!cachedPath.isNullOrEmpty() && File(cachedPath).exists()) {
                    Log.d(LOG_TAG, "checkedResult $cached")
                    progress(ProgressStage.VIDEO_PASS_THROUGH, 1f)
                    return cached
                }
                normalizedCache.remove(getCheckedFilePathKey())
            }

            var bFrames: Int? = null
            // bFrames is whatever HasBFramesLogger stores in the Ref while ffprobe reads the video
            // stream, and stays null if nothing is stored.
            bFrames = Ref.ObjectRef<Int?>().also { FFprobeKitHelper.withVideoStreamInfo(FileUri.getOrCreate(filePath).uri, HasBFramesLogger(it)) }.element

            val trackCount = mediaExtractor.trackCount
            var audioTrackIndex = -1
            var videoTrackIndex = -1
            var videoFormat: MediaFormat? = null
            var audioFormat: MediaFormat? = null
            // Stops once one video and one audio track are both found. Audio mimes containing
            // "unknown" are ignored.
            for (i in 0 until trackCount) {
                val trackFormat = mediaExtractor.getTrackFormat(i)
                val mimeType = trackFormat.getString("mime")
                if (mimeType != null) {
                    if (mimeType.contains("video/")) {
                        videoTrackIndex = i
                        videoFormat = trackFormat
                    } else if (mimeType.contains("audio/") && !mimeType.contains("unknown")) {
                        audioTrackIndex = i
                        audioFormat = trackFormat
                    }
                }
                if (videoTrackIndex != -1 && audioTrackIndex != -1) {
                    break
                }
            }

            val format = videoFormat
            // A file without a video track is accepted only when an output already exists.
            // Otherwise normalize throws.
            if (format == null) {
                val result = passThroughResult(outputPath, null)
                    ?: throw RuntimeException("this is not video file. trackCount:$trackCount")
                progress(ProgressStage.VIDEO_PASS_THROUGH, 1f)
                return result
            }
            progress(ProgressStage.VIDEO_FORMAT, 1f)
            val colorStandard = ColorStandards.detectColorStandard(format)

            // Without an audio track the whole progress range belongs to the video scan.
            if (audioTrackIndex < 0) {
                videoProgressRatio = 1.0f
                audioProgressRatio = 0.0f
            } else if (audioFormat != null) {
                val audioTrackFormat = audioFormat
                runCatching {
                    val audioMime = audioTrackFormat.getString("mime")
                    val audioDecoderName = MediaCodecQuery.findCodecName(audioTrackFormat, false, false)
                    Log.d(LOG_TAG, "audioMime:$audioMime audioDecoderName:$audioDecoderName")
                    // When no decoder exists for the audio track, an existing output is returned
                    // as a pass-through result.
                    if (audioDecoderName.isNullOrEmpty()) {
                        val result = passThroughResult(outputPath, colorStandard)
                        if (result == null) {
                            val errorParam = NormalizeError.ErrorParam.AudioError()
                            errorParam.isUnsupportedAudio = true
                            throw NormalizeError(errorParam)
                        }
                        progress(ProgressStage.VIDEO_PASS_THROUGH, 1f)
                        return result
                    }
                }
            }

            // The in-memory cache is tried first, then the JSON file. A missing or invalid info
            // triggers a fresh scan.
            val cachedInfo = videoInfoCache.get(filePath) ?: VideoInfo.load(fileProvider, filePath)
            val info: VideoInfo
            var hasNegativePts = false
            if (cachedInfo == null || !cachedInfo.getValid()) {
                info = VideoInfo()
                // Both tracks are selected, so samples interleave and sampleTrackIndex is used to
                // filter them.
                mediaExtractor.selectTrack(videoTrackIndex)
                if (audioTrackIndex != -1) {
                    mediaExtractor.selectTrack(audioTrackIndex)
                }
                mediaExtractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                info.filepath = filePath
                info.durationUs = format.getLong("durationUs").toDouble()
                info.srcWidth = format.getInteger("width")
                info.srcHeight = format.getInteger("height")
                // The scan covers at most 15 s: a 40 s file scans 1.5E7 µs, and an 8 s file scans
                // all of it.
                info.checkDurationUs = if (info.durationUs > 1.5E7) 1.5E7 else info.durationUs

                // Scan the first 15 seconds of samples for key frame and timestamp statistics.
                var frameCount = 0
                // The scan ends after the first sample of either track at or past 15 s, or when
                // the samples run out.
                do {
                    val sampleTime = mediaExtractor.sampleTime
                    val sampleTrackIndex = mediaExtractor.sampleTrackIndex
                    if (sampleTime > -1L) {
                        if (sampleTrackIndex == videoTrackIndex) {
                            val isKeyFrame = (mediaExtractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            if (isKeyFrame) {
                                // Example: key frames at 0, 2,000,000 and 4,000,000 give intervals
                                // 0, 2e6 and 2e6. That makes iFrameCount 3 and maxIFrameInterval
                                // 2e6, since zero gaps are not counted.
                                val interval = sampleTime - info.beforeIFramePresentationTimeUs
                                info.sumIFrameInterval = info.sumIFrameInterval + interval
                                info.beforeIFramePresentationTimeUs = sampleTime
                                info.iFrameCount = info.iFrameCount + 1
                                if (interval > 0L && (info.maxIFrameInterval == -1L || info.maxIFrameInterval < interval)) {
                                    info.maxIFrameInterval = interval
                                }
                            }
                            // A timestamp lower than the previous one in extractor order sets
                            // isPresentationTimeError.
                            if (info.beforePresentationTimeUs > sampleTime) {
                                info.isPresentationTimeError = true
                            }
                            info.beforePresentationTimeUs = sampleTime
                            info.frameInfos.add(FrameInfo(isKeyFrame, sampleTime, sampleTrackIndex))
                            if (frameCount % 10 == 0) {
                                progress(ProgressStage.VIDEO_FRAME, videoProgressRatio * (sampleTime / info.checkDurationUs).toFloat())
                            }
                            frameCount++
                        }
                        if (sampleTime >= 15000000L) {
                            break
                        }
                    } else if (sampleTrackIndex == videoTrackIndex && sampleTime < -1L) {
                        hasNegativePts = true
                    }
                } while (mediaExtractor.advance())

                // After sorting, the sum of gaps equals last minus first and is divided by the
                // frame count. Four frames at 0, 33333, 66666 and 99999 give 99999 / 4 = 24999.
                if (info.frameInfos.isNotEmpty()) {
                    info.frameInfos.sortWith(Comparator { first, second ->
                        first.presentationTimeUs.compareTo(second.presentationTimeUs)
                    })
                    info.beforePresentationTimeUs = info.frameInfos[0].presentationTimeUs
                    var intervalSum = 0L
                    for (i in 1..info.frameInfos.lastIndex) {
                        intervalSum += info.frameInfos[i].presentationTimeUs - info.beforePresentationTimeUs
                        info.beforePresentationTimeUs = info.frameInfos[i].presentationTimeUs
                    }
                    info.avgFrameInterval = intervalSum / info.frameInfos.size
                }
                // The fresh info is stored in memory and on disk, so later tasks for the same path
                // skip the scan.
                videoInfoCache.put(filePath, info)
                info.saveToFile(fileProvider)
            } else {
                // The cached path skips the scan, so negative timestamps are never reported for
                // it.
                info = cachedInfo
                progress(ProgressStage.VIDEO_FRAME, videoProgressRatio)
                mediaExtractor.selectTrack(videoTrackIndex)
                if (audioTrackIndex != -1) {
                    mediaExtractor.selectTrack(audioTrackIndex)
                }
                mediaExtractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                hasNegativePts = false
            }

            // Only files longer than 5 s are checked. NORMAL flags 2 or fewer key frames. HIGH
            // flags fewer than one key frame per 2.5 s of the scanned span: a 15 s span gives 6E6,
            // so 5 or fewer key frames count as low.
            val isLowIFrame = if (info.durationUs > 5E6) {
                when (iFrameCheckLevel) {
                    DecodePriority.NORMAL -> info.iFrameCount <= 2
                    DecodePriority.HIGH -> info.checkDurationUs / 2.5 - info.iFrameCount * 1E6 > 0.0
                }
            } else {
                false
            }

            // video/avc and 30 fps are used when the format lacks these keys.
            var mime: String? = "video/avc"
            try {
                mime = format.getString("mime")
            } catch (e: Exception) {
            }
            var frameRate = 30
            try {
                frameRate = format.getInteger("frame-rate")
            } catch (e: Exception) {
            }
            // The two FrameCountEstimator values are compared with each other in the bitrate
            // checks below.
            val bitrate = FrameCountEstimator.getFileDuration(FileUri.getOrCreate(filePath).uri)
            val srcWidth = info.srcWidth
            val srcHeight = info.srcHeight
            val frameRateValue = frameRate.toDouble()
            val maxBitrate = FrameCountEstimator.getMaxCount(srcWidth, srcHeight, frameRateValue)

            // For HEVC, a stored support flag is confirmed by creating and configuring a decoder,
            // and any failure there propagates out of normalize. Otherwise support is probed once
            // through VideoTranscoder, stored in mediaPrefs, and an unsupported file falls back to
            // pass-through or throws.
            if (mime == "video/hevc") {
                if (mediaPrefs.isHevcSupported()) {
                    var hevcDecoder: MediaCodec? = null
                    try {
                        hevcDecoder = MediaCodec.createDecoderByType(mime)
                        if (hevcDecoder == null) {
                            throw Exception("hevc not supported")
                        }
                        hevcDecoder.configure(format, null, null, 0)
                    } finally {
                        try {
                            hevcDecoder?.stop()
                        } catch (e: Exception) {
                        }
                        try {
                            hevcDecoder?.release()
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    var isSupported = false
                    try {
                        isSupported = VideoTranscoder.checkDecodeSupport(filePath, format)
                    } catch (e: Exception) {
                    }
                    mediaPrefs.setHevcSupported(isSupported)
                    if (!isSupported) {
                        val result = passThroughResult(outputPath, colorStandard)
                            ?: throw Exception("hevc not supported")
                        progress(ProgressStage.VIDEO_PASS_THROUGH, 1f)
                        return result
                    }
                }
            }

            // Decide which kinds of re-encoding the source needs.
            var reEncodeMask = StatFlag.NONE.bitMask
            if (hasNegativePts) {
                reEncodeMask = reEncodeMask or StatFlag.PRESENTATION_TIME.bitMask
            }
            val uhd = Resolution.P2160
            val fhd = Resolution.P1080
            // Both sides must exceed the preset's resolution value for a size rule to apply, so a
            // wide but short frame does not qualify.
            if (info.srcWidth > uhd.resolution && info.srcHeight > uhd.resolution) {
                reEncodeMask = reEncodeMask or StatFlag.RESIZE.bitMask
            } else if (info.srcWidth > fhd.resolution && info.srcHeight > fhd.resolution) {
                if (isPip || PluginConfig.isForceFhdResize()) {
                    reEncodeMask = reEncodeMask or StatFlag.RESIZE.bitMask
                }
                // Above FHD with more than 40 fps, FPS is always set, and RESIZE is added too
                // unless the device is high spec.
                if (frameRate > 40) {
                    reEncodeMask = if (PluginConfig.isHighSpecDevice()) {
                        StatFlag.FPS.bitMask or reEncodeMask
                    } else {
                        StatFlag.FPS.bitMask or reEncodeMask or StatFlag.RESIZE.bitMask
                    }
                } else {
                    // Above FHD at 40 fps or less, RESIZE is set when no listed decoder supports
                    // the format.
                    val codecs: List<String> = try {
                        CodecFinder.findCodecs(true, CodecFinder.Companion.Query.ByFormat(format))
                    } catch (e: Exception) {
                        emptyList()
                    }
                    Log.d(LOG_TAG, "overFHD size:${info.srcWidth}:${info.srcHeight}, supportCodecs:$codecs")
                    if (CodecFinder.filterSupported(codecs).isEmpty()) {
                        reEncodeMask = reEncodeMask or StatFlag.RESIZE.bitMask
                    }
                }
            } else if (frameRate > 40) {
                // A high-spec device with codec checking sets FPS only when no decoder supports
                // that frame rate. Every other device sets FPS for any rate above 40.
                if (PluginConfig.isHighSpecDevice() && PluginConfig.isCodecCheckEnabled()) {
                    val codecs: List<String> = try {
                        CodecFinder.findCodecs(true, CodecFinder.Companion.Query.ByFrameRate(format, frameRateValue))
                    } catch (e: Exception) {
                        emptyList()
                    }
                    if (CodecFinder.filterSupported(codecs).isEmpty()) {
                        reEncodeMask = reEncodeMask or StatFlag.FPS.bitMask
                    }
                } else {
                    reEncodeMask = reEncodeMask or StatFlag.FPS.bitMask
                }
            } else if (info.srcWidth >= fhd.resolution && info.srcHeight >= fhd.resolution) {
                // At FHD size, only pip items or low-spec models get the bitrate rule. Exceeding
                // the limit adds BITRATE, and RESIZE too when the check is forced or the model is
                // low spec.
                if (PluginConfig.isBitrateCheckForced() || !PluginConfig.isCodecCheckEnabled()) {
                    if (isPip || CodecQuirks.isLowSpecModel(Build.MODEL)) {
                        if (bitrate > maxBitrate) {
                            reEncodeMask = reEncodeMask or StatFlag.BITRATE.bitMask
                            if (!PluginConfig.isBitrateCheckForced()) {
                                if (CodecQuirks.isLowSpecModel(Build.MODEL)) {
                                    reEncodeMask = reEncodeMask or StatFlag.RESIZE.bitMask
                                }
                            } else {
                                reEncodeMask = reEncodeMask or StatFlag.RESIZE.bitMask
                            }
                        }
                    }
                }
            }

            // Once any flag is set, BITRATE and RESIZE may be added on top under the same
            // PluginConfig and model rules.
            if (StatFlag.hasAnyFlagInMask(reEncodeMask)) {
                if ((PluginConfig.isBitrateCheckForced() || !PluginConfig.isCodecCheckEnabled()) && bitrate > maxBitrate) {
                    reEncodeMask = reEncodeMask or StatFlag.BITRATE.bitMask
                }
                if (PluginConfig.isBitrateCheckForced() || CodecQuirks.isLowSpecModel(Build.MODEL)) {
                    if (info.srcWidth >= fhd.resolution && info.srcHeight >= fhd.resolution) {
                        reEncodeMask = reEncodeMask or StatFlag.RESIZE.bitMask
                    }
                }
            }

            // && binds tighter than ||, so a non-pip item with audio enabled returns here even
            // with flags set. Its result reports isReEncoded from the mask and the path from
            // getNormalizedPath, which is null by default. The audio sample rate conversion then
            // runs.
            if (isEnableAudio && !isPip || !StatFlag.hasAnyFlagInMask(reEncodeMask)) {
                val result = NormalizedResult(
                    info.isPresentationTimeError,
                    StatFlag.hasAnyFlagInMask(reEncodeMask),
                    getNormalizedPath?.invoke(),
                    info.avgFrameInterval,
                    isLowIFrame,
                    bFrames = bFrames,
                    colorStandard = colorStandard,
                    maxIFrameIntervalUs = maxIFrameIntervalUs(reEncodeMask, info)
                )
                normalizedCache[getCheckedFilePathKey()] = result
                if (audioTrackIndex != -1) {
                    convertAudioSampleRate(filePath, audioFormat) {
                        progress(ProgressStage.VIDEO_FRAME, videoProgressRatio + audioProgressRatio * it)
                    }
                }
                return result
            }

            // An output left from an earlier run is reused without decoding again.
            val outputFile = File(outputPath)
            if (outputFile.exists()) {
                val result = NormalizedResult(
                    false,
                    StatFlag.hasAnyFlagInMask(reEncodeMask),
                    outputPath,
                    colorStandard = colorStandard,
                    reEncodeBitMask = reEncodeMask,
                    maxIFrameIntervalUs = maxIFrameIntervalUs(reEncodeMask, info)
                )
                normalizedCache[getCheckedFilePathKey()] = result
                outputFile.setLastModified(System.currentTimeMillis())
                return result
            }

            // RESIZE picks a smaller preset, capped at P2160 only for non-pip items on high-spec
            // devices, and at P1080 otherwise.
            val (width, height) = if ((StatFlag.RESIZE.bitMask and reEncodeMask) != 0) {
                val maxPreset = if (!isPip && PluginConfig.isHighSpecDevice()) Resolution.P2160 else Resolution.P1080
                val size = selectResolution(info.srcWidth, info.srcHeight, format, maxPreset)
                size.width to size.height
            } else {
                info.srcWidth to info.srcHeight
            }
            Log.d(LOG_TAG, "reEncode file:$filePath, originSize:[${info.srcWidth}, ${info.srcHeight}], convertSize:[$width, $height], framerate:$frameRate, isPip:$isPip")

            // The audio decoder starts at 0 for the whole file before any video frame is decoded,
            // so writeAudioUntil can pull samples from it.
            if (audioTrackIndex != -1) {
                val decoder = AudioDecoder(
                    filePath, fileProvider, 1.0, 1.0,
                    forcePrepare = true,
                    voiceChanger = null,
                    convertFilePolicy = CacheType.diskCache()
                )
                audioDecoder = decoder
                decoder.start(0L, Long.MAX_VALUE, false, false, 0L, 0L, loopOffset = 0L)
            }

            // The same color-format value is set here as in resetDecoder. The decoder then renders
            // into the offscreen surface created at the target size.
            format.setInteger("color-format", 2130708361)
            outputSurface = OffscreenSurface(width, height)
            mTexRender = GlRenderer(0)
            mTexRenderWriter = SimpleRenderer(mutableListOf<FrameLayer>(mTexRender!!))

            // A create failure cancels, which deletes any partial output, and rethrows.
            val decoder = try {
                MediaCodec.createDecoderByType(mime!!)
            } catch (e: IOException) {
                release(true)
                throw IllegalStateException(e)
            } catch (e: NullPointerException) {
                release(true)
                throw e
            }
            mediaCodec = decoder

            try {
                // Frame rate is forced to 30 for listed models, and once more as a single retry
                // when configure throws. A second failure becomes a codec NormalizeError carrying
                // the source size, which normalizeList uses for the ffmpeg downscale.
                if (CodecQuirks.needsFixedFrameRate(Build.MODEL)) {
                    format.setInteger("frame-rate", 30)
                }
                val codec = mediaCodec!!
                val surface = outputSurface!!.surface
                try {
                    codec.configure(format, surface, null, 0)
                } catch (e: MediaCodec.CodecException) {
                    // Retry once with a fixed frame rate.
                    CodecErrorReporter.reportRetry(codec, e)
                    format.setInteger("frame-rate", 30)
                    codec.configure(format, surface, null, 0)
                }
            } catch (e: MediaCodec.CodecException) {
                e.printStackTrace()
                mediaCodec?.let { CodecErrorReporter.reportFailure(it, e) }
                release(true)
                throw NormalizeError(
                    NormalizeError.ErrorParam.CodecError(mime, isLowIFrame, format.getInteger("width"), format.getInteger("height"), audioTrackIndex)
                )
            }

            // HEVC sources are encoded as AVC, and frame rate is capped at 30, so a 60 fps source
            // is encoded at 30.
            val encoderMime = if (mime == "video/hevc") "video/avc" else mime
            val encodeFrameRate = frameRate.coerceAtMost(30)
            val encodeBitrate = FrameCountEstimator.getClampedCountForPath(filePath, width, height, encodeFrameRate.toDouble())
            val encoder = try {
                VideoEncoderCore(
                    width, height, encodeBitrate, encodeFrameRate, 1, FileUri.getOrCreate(outputPath).uri, {},
                    sampleRate = 48000,
                    channelCount = 2,
                    audioBitRate = 320000,
                    audioProfile = 0,
                    mediaFormat = encoderMime!!,
                    hasAudio = audioTrackIndex != -1,
                    rotation = rotation.rotation,
                    colorStandard = colorStandard
                )
            } catch (e: Exception) {
                e.printStackTrace()
                release(true)
                throw NormalizeError(
                    NormalizeError.ErrorParam.CodecError(mime, isLowIFrame, format.getInteger("width"), format.getInteger("height"), audioTrackIndex)
                )
            }

            // GL pipeline: a recordable EGL context on the caller's current context, a window
            // surface over the encoder input, and TextureMovieEncoder draining the encoder. Its
            // release callback frees the window surface and wakes normalize, and its error
            // callback cancels the whole task.
            try {
                val eglContext = EGL14.eglGetCurrentContext()
                mediaCodecDecoder = EglCore(eglContext, EglCore.FLAG_TRY_GLES3 or EglCore.FLAG_RECORDABLE)
                val eglCore = mediaCodecDecoder!!
                val encoderSurface = encoder.inputSurface
                inputSurface = WindowSurface(eglCore, encoderSurface, true)
                bufferReadCallback = TextureMovieEncoder(encoder, null, width, height, object : TextureMovieEncoder.ReleaseCallback {
                    override fun onRelease() {
                        inputSurface?.release()
                        synchronized(lock) {
                            isEncoderDone = true
                            lock.notifyAll()
                        }
                    }
                }, { _: Exception -> release(true) })
                mTexRenderWriter!!.onCreate()
                mTexRenderWriter!!.changeSurfaceSize(width, height)
                mTexRenderWriter!!.outputSize = SizeCompat(width, height)
                // The first GlRenderer in the chain, mTexRender, is pointed at the decoder's
                // texture and SurfaceTexture, so drawFrame samples the latest decoded frame.
                mPixelShaderWriter = mTexRenderWriter!!.drawerChains.filterIsInstance<GlRenderer>().firstOrNull()
                mPixelShaderWriter?.setDrawCallback { _, _, _, _ -> }
                mPixelShaderWriter?.let { writer ->
                    writer.setTextureId(outputSurface!!.textureId)
                    writer.setSurfaceTexture(outputSurface!!.surfaceTexture)
                }
                val renderFrame: (Long) -> Int = {
                    outputSurface!!.makeCurrent()
                    outputSurface!!.awaitFrame()
                    mTexRenderWriter!!.drawFrame()
                }
                mediaMuxer = GlFilterRenderer(false)
                var isViewportSet = false
                val matrix = FloatArray(16)
                // The encoder is asked to drain before each draw. The viewport and a rotation
                // matrix about the z axis, for example 90 degrees, are set once on the first
                // frame.
                val onFrame: (Int, Long) -> Unit = { textureId, presentationTimeNs ->
                    bufferReadCallback!!.requestDrain()
                    val surface = inputSurface
                    if (surface != null) {
                        surface.makeCurrent()
                        if (!isViewportSet) {
                            mediaMuxer!!.setViewport(width, height)
                            Matrix.setIdentityM(matrix, 0)
                            Matrix.rotateM(matrix, 0, rotation.rotation.toFloat(), 0.0f, 0.0f, 1.0f)
                            isViewportSet = true
                        }
                        mediaMuxer!!.draw(textureId, matrix)
                        // The frame is stamped in nanoseconds before swapBuffers submits it to the
                        // encoder.
                        surface.setPresentationTime(presentationTimeNs)
                        surface.swapBuffers()
                    }
                }
                val writeAudio: (ByteArray, Long) -> Unit = { data, ptsUs -> encoder.offerAudioEncoder(data, ptsUs) }
                // muxerStarted is set right after start, so release knows to stop the decoder.
                mediaCodec!!.start()
                muxerStarted = true
                // The scan moved the extractor forward, so decoding starts from the sync sample at
                // or before 0.
                mediaExtractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                // A 30000 µs minimum gap limits output to about 33 fps. For example, a 60 fps
                // source keeps every other frame.
                decodeFrames(
                    mediaExtractor, mediaCodec, audioDecoder, videoTrackIndex, info.avgFrameInterval, info.durationUs,
                    renderFrame, onFrame, writeAudio, progress, 30000L
                )
                // Ends the encoder stream without deleting the output. The wait below then lasts
                // until the encoder releases.
                release(false)
            } catch (e: MediaCodec.CodecException) {
                e.printStackTrace()
                fileProvider.deleteCacheFile(outputPath)
                release(true)
                throw e
            } catch (e: NormalizeError) {
                e.printStackTrace()
                fileProvider.deleteCacheFile(outputPath)
                release(true)
                throw e
            } catch (e: DecodeRetryException) {
                e.printStackTrace()
                fileProvider.deleteCacheFile(outputPath)
                release(true)
                throw NormalizeError(
                    NormalizeError.ErrorParam.CodecError(mime, isLowIFrame, width, height, audioTrackIndex)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                fileProvider.deleteCacheFile(outputPath)
                release(true)
                return NormalizedResult(
                    info.isPresentationTimeError,
                    false,
                    null,
                    info.avgFrameInterval,
                    bFrames = bFrames,
                    colorStandard = colorStandard,
                    maxIFrameIntervalUs = info.maxIFrameInterval
                )
            }

            // Wait until the encoder reports that it has finished.
            synchronized(lock) {
                while (!isEncoderDone) {
                    lock.wait()
                }
            }

            // An output without tracks is deleted, and the original file is used instead.
            if (getTrackCount(outputPath) <= 0) {
                Log.e(LOG_TAG, "reEncode failed(track count <= 0). use origin. $filePath")
                fileProvider.deleteCacheFile(outputPath)
                return NormalizedResult(
                    info.isPresentationTimeError,
                    false,
                    null,
                    info.avgFrameInterval,
                    bFrames = bFrames,
                    colorStandard = colorStandard,
                    maxIFrameIntervalUs = info.maxIFrameInterval
                )
            }
            Log.d(LOG_TAG, "reEncode. bitMask:$reEncodeMask, $filePath")
            // The successful result is cached under the checked key, so the next normalize for it
            // returns at once.
            val result = NormalizedResult(
                false,
                StatFlag.hasAnyFlagInMask(reEncodeMask),
                outputPath,
                colorStandard = colorStandard,
                reEncodeBitMask = reEncodeMask,
                maxIFrameIntervalUs = maxIFrameIntervalUs(reEncodeMask, info)
            )
            normalizedCache[getCheckedFilePathKey()] = result
            return result
        }
    }

    /**
     * Normalizes one image item. A gif is converted to mp4 and the item is switched to a video,
     * while other images go through ImageWriter. release only acts on cancel, stopping a running
     * gif conversion and deleting the output.
     */
    class ImageNormalizeTask(
        private val mediaPlayInfo: MediaPlayInfo,
        private val fileProvider: FileCachePaths,
        private val isCutOff: Boolean,
        private val progress: (ProgressStage, Float) -> Unit
    ) : NormalizeCallback {
        /**
         * The running gif converter, kept so release(true) can cancel it.
         */
        private var pipe: GifConverter? = null

        /**
         * Output path once chosen, deleted by release(true).
         */
        private var filepath: String? = null

        /**
         * A cut-off item reads its cut-off file when one is set.
         */
        private val srcFilepath = if (mediaPlayInfo.isCutoff) {
            mediaPlayInfo.videoResolution.cutoffFilePath ?: mediaPlayInfo.videoResolution.srcFilePath
        } else {
            mediaPlayInfo.videoResolution.srcFilePath
        }

        /**
         * Decodes and resizes the image through the item's videoResolution.
         */
        private val sizeInspector: (Uri) -> Bitmap? = mediaPlayInfo.videoResolution.let { resolution ->
            { uri: Uri -> resolution.getResizedBitmap(uri) }
        }

        private val extension = srcFilepath.substring(srcFilepath.lastIndexOf("."), srcFilepath.length)
            .lowercase(Locale.getDefault())

        override fun release(isCanceled: Boolean) {
            if (isCanceled) {
                pipe?.cancel()
                if (!filepath.isNullOrEmpty()) {
                    val file = File(filepath!!)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
        }

        /**
         * A gif is converted to mp4; any other image is written as a normalized image or raw yuv data.
         */
        override fun normalize(): NormalizedResult {
            progress(ProgressStage.IMAGE, 0f)
            FileUri.getOrCreate(srcFilepath).uri
            // Cached results are keyed by the source path and returned without any check.
            if (normalizedCache.containsKey(srcFilepath)) {
                progress(ProgressStage.IMAGE, 1f)
                return normalizedCache[srcFilepath]!!
            }

            var isAlphaImage = false
            // Conversion is skipped when the mp4 already exists. A converter error becomes an
            // empty string, and check then throws.
            if (this.extension == ".gif") {
                filepath = fileProvider.getGiftToMp4Path(srcFilepath, ".mp4")
                if (!File(filepath!!).exists()) {
                    val converter = GifConverter()
                    pipe = converter
                    val result = converter.convert(null, srcFilepath, filepath!!) {
                        progress(ProgressStage.IMAGE, it)
                    }.onErrorReturnItem("").blockingGet()
                    check(result.isNotEmpty()) { "failed gif to mp4" }
                }

                // The item becomes a video pointing at the mp4, so later steps treat it as a
                // video.
                mediaPlayInfo.videoResolution.mediaType = MediaItemType.VIDEO
                val videoResolution = mediaPlayInfo.videoResolution
                videoResolution.srcFilePath = filepath!!
                mediaPlayInfo.videoResolution.initVideoType()

                // A cut-off item keeps its fixed end time.
                if (!isCutOff) {
                    // The probed mp4 duration becomes both the end time and the trim end.
                    mediaPlayInfo.endTimeUs = MediaPlayInfo.probeDurationUs(filepath!!)
                    mediaPlayInfo.trimInfo.trimEndTimeUs = mediaPlayInfo.endTimeUs
                }
            } else {
                // Returns the written path and whether the bitmap has alpha.
                val result = ImageWriter.normalizeImage(srcFilepath, { extension ->
                    fileProvider.getNvcPath(srcFilepath, extension)
                }, sizeInspector)
                filepath = result.first
                isAlphaImage = result.second
            }
            progress(ProgressStage.IMAGE, 1f)

            val result = NormalizedResult(
                isPresentationTimeError = false, isReEncoded = false,
                outputFilePath = filepath, avgFrameIntervalUs = -1L, isLowIFrame = false, isAlphaImage = isAlphaImage
            )
            // For a gif, srcFilePath was replaced with the mp4 path above, so the cache key is the
            // mp4 path. Cut-off items are never cached.
            if (!mediaPlayInfo.isCutoff) normalizedCache[mediaPlayInfo.videoResolution.srcFilePath] = result
            return result
        }

        companion object ImageWriter {
            // Images with alpha are saved as images; opaque images are written as raw yuv data.
            fun normalizeImage(
                filePath: String,
                getNormalizePath: (String) -> String,
                bitmapDecoder: ((Uri) -> Bitmap?)?
            ): Pair<String, Boolean> {
                val apiLevel = Build.VERSION.SDK_INT
                val uri = FileUri.getOrCreate(filePath).uri
                val size = ImageUtils.getImageSize(uri)
                // A null decoder or a null bitmap ends in the IllegalStateException below.
                if (bitmapDecoder != null) {
                    val decodedBitmap = bitmapDecoder(uri)
                    if (decodedBitmap != null) {
                        Log.d(LOG_TAG, "image normalize originSize:$size, resize:${decodedBitmap.width}, ${decodedBitmap.height}")

                        val alphaImage = decodedBitmap.hasAlpha()
                        return if (alphaImage) {
                            var imageFilepath: String? = null
                            val extension = File(filePath).extension
                            // The source extension is kept with its dot, or left empty when there
                            // is none.
                            val extensionDot = if (extension.isEmpty()) "" else ".$extension"
                            // On API 26, RGBA_F16 bitmaps are converted to ARGB_8888 before
                            // saving. If conversion gives null, the original bitmap is saved
                            // instead.
                            if (apiLevel == Build.VERSION_CODES.O && decodedBitmap.config == Bitmap.Config.RGBA_F16) {
                                val convertedBitmap = YuvFrameIo.toArgb8888(decodedBitmap)
                                if (convertedBitmap != null) {
                                    imageFilepath = getNormalizePath(extensionDot)
                                    ImageUtils.saveBitmap(convertedBitmap, imageFilepath)
                                }
                            }

                            if (imageFilepath == null) {
                                imageFilepath = getNormalizePath(extensionDot)
                                ImageUtils.saveBitmap(decodedBitmap, imageFilepath)
                            }
                            Pair(imageFilepath, alphaImage)
                        } else {
                            // Opaque images go to a .yuv path. The third element returned by
                            // saveBitmapAsYuv is used as the output path.
                            val imageFilepath = getNormalizePath(".yuv")

                            var resultBitmap: Bitmap = decodedBitmap
                            // Convert RGBA_F16 to ARGB_8888 on Android O.
                            if (apiLevel == Build.VERSION_CODES.O && decodedBitmap.config == Bitmap.Config.RGBA_F16) {
                                val convertedBitmap = YuvFrameIo.toArgb8888(decodedBitmap)
                                if (convertedBitmap != null) {
                                    resultBitmap = convertedBitmap
                                }
                            }

                            Pair(YuvFrameIo.saveBitmapAsYuv(resultBitmap, imageFilepath).third, alphaImage)
                        }
                    }
                }
                throw IllegalStateException("failed to decode bitmap")
            }
        }
    }

    /**
     * Checks only the first second of the last video track for timestamps that go backwards, and
     * reports nothing else. release frees the extractor once.
     */
    class FirstFrameProbe(private val filepath: String) : NormalizeCallback {
        private val mediaExtractor = MediaExtractor()
        private var isDone = false

        init {
            val uri = FileUri.getOrCreate(filepath).uri
            mediaExtractor.setDataSource(PluginConfig.appContext, uri, null)
        }

        override fun release(isCanceled: Boolean) {
            if (isDone) return

            mediaExtractor.release()
            isDone = true
        }

        override fun normalize(): NormalizedResult {
            var videoFormat: MediaFormat? = null
            var videoTrackIndex = -1
            for (i in 0 until mediaExtractor.trackCount) {
                val format = mediaExtractor.getTrackFormat(i)
                val mimeType = format.getString("mime")
                if (mimeType != null && mimeType.contains("video/")) {
                    videoFormat = format
                    videoTrackIndex = i
                }
            }

            // A file without a video track gives an all-false result.
            if (videoFormat == null) return NormalizedResult(false, false, null, -1L, false)

            // seek to the beginning
            mediaExtractor.selectTrack(videoTrackIndex)
            mediaExtractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

            var checkDuration = videoFormat.getLong("durationUs").toDouble()
            // The check covers at most 1,000,000 µs.
            if (checkDuration > 1_000_000) checkDuration = 1_000_000.0

            var beforeTime = -1L
            var isPresentationTimeError = false
            do {
                val ptUs = mediaExtractor.sampleTime
                if (ptUs > -1L) {
                    if (mediaExtractor.sampleTrackIndex == videoTrackIndex) {
                        // The first timestamp lower than the previous one ends the check with an
                        // error.
                        if (beforeTime > ptUs) {
                            isPresentationTimeError = true
                            break
                        } else {
                            beforeTime = ptUs
                        }
                    }

                    if (ptUs >= checkDuration) break
                }
            } while (mediaExtractor.advance())

            return NormalizedResult(isPresentationTimeError, false, null, -1L, false)
        }
    }

    /**
     * Set by cancelAll and reset by normalizeList and normalizeListAsync. It is checked between
     * items and before each task starts.
     */
    private var isCanceled = false
    /**
     * Together with the next two fields, this holds the pending ffmpeg work that cancelChecks
     * cancels.
     */
    private var pendingDisposable: Disposable? = null
    private var checkTask: VideoTranscoder? = null
    private var downscaleTask: VideoTranscoder? = null
    /**
     * Futures of executor jobs, cancelled by cancelAll.
     */
    private val futures: MutableList<Future<*>> = Collections.synchronizedList(ArrayList<Future<*>>())
    /**
     * Audio converters keyed by path, shared with every VideoNormalizeTask and stopped by
     * shutdown.
     */
    private val soundConverters = ConcurrentHashMap<String, AudioDecoder>()
    private var decoderCore: DecoderCore = DecoderCore()
    /**
     * A single thread, so async list jobs and prepare jobs run one at a time in submit order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Tasks currently running, each released with cancel by cancelAll.
     */
    private val runnables: MutableList<NormalizeCallback> = Collections.synchronizedList(ArrayList<NormalizeCallback>())

    /**
     * Handles an ffmpeg transcode result. It re-checks the transcoded file with a
     * VideoNormalizeTask keyed by the original source and expecting the source's nvc path. It then
     * makes sure the final file exists at the normalized path, copying the transcoded file if
     * needed, and always deletes the transcoded file. Task errors are only printed.
     */
    private fun onFfmpegTranscoded(
        output: VideoTranscoder.ConvertResult,
        onCanceled: (MediaPlayInfo) -> Unit,
        mediaPlayInfo: MediaPlayInfo,
        onFailed: () -> Unit,
        isEnableAudio: Boolean,
        onSuccess: (MediaPlayInfo) -> Unit,
        progress: (ProgressSegment) -> Unit
    ) {
        if (output.canceled) {
            onCanceled(mediaPlayInfo)
            return
        }
        if (output.outPath.isNullOrEmpty()) {
            onFailed()
            return
        }
        // Starts as the expected nvc path and is replaced by the task's output path when it
        // reports one.
        var normalizedPath = fileProvider.getNvcPath(mediaPlayInfo.videoResolution.srcFilePath)
        val expectedPath = normalizedPath
        val task = VideoNormalizeTask(
            output.outPath!!,
            fileProvider,
            mediaPlayInfo.videoResolution.srcRotation,
            decoderCore,
            { type, value -> progress(ProgressSegment(type, value).scaled(type.weight)) },
            mediaPrefs,
            normalizedPath,
            isEnableAudio,
            soundConverters,
            { mediaPlayInfo.videoResolution.srcFilePath },
            { expectedPath }
        )
        var encodedResult: NormalizedResult? = null
        try {
            encodedResult = task.normalize()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            task.release(false)
        }
        if (!encodedResult?.outputFilePath.isNullOrEmpty()) {
            normalizedPath = encodedResult!!.outputFilePath!!
        }

        // The transcoded file is an intermediate; the normalized path holds the final file.
        val transcodedFile = File(output.outPath!!)
        val normalizedFile = File(normalizedPath)
        // Copies only when the task left no file at the normalized path.
        if (!normalizedFile.exists()) {
            FileUtils.copyFile(transcodedFile, normalizedFile)
        }
        transcodedFile.delete()

        mediaPlayInfo.videoResolution.normalizedFilePath = normalizedPath
        if (encodedResult != null) {
            mediaPlayInfo.videoResolution.isPresentationTimeError = encodedResult.isPresentationTimeError
            mediaPlayInfo.videoResolution.avgFrameIntervalUs = encodedResult.avgFrameIntervalUs
            mediaPlayInfo.videoResolution.isLowIFrame = encodedResult.isLowIFrame
        }
        onSuccess(mediaPlayInfo)
    }

    private fun printError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Runs from doFinally, after the subscriber has received the result, so the transcoded temp
     * file is removed last.
     */
    private fun cleanupTempFile(tempFile: File) {
        checkTask = null
        pendingDisposable = null
        if (tempFile.exists()) {
            tempFile.delete()
        }
    }

    private fun downscaleWithFfmpeg(
        srcPath: String,
        outputPath: String,
        width: Int,
        height: Int,
        progress: (Float) -> Unit,
        onCodecError: ((MediaCodec.CodecException) -> Unit)?
    ): VideoTranscoder.ConvertResult? {
        var inputPath = srcPath
        // Temp sources are copied into the copy directory first. The extension is kept only when
        // the last dot comes after the last slash, so "/a.b/c" gives none.
        if (fileProvider.isTempFile(srcPath)) {
            // Copy the source into the copy directory so that ffmpeg can read it.
            val extension = srcPath.lastIndexOf('.').let { i -> if (i > srcPath.lastIndexOf('/')) srcPath.substring(i, srcPath.length) else "" }
            inputPath = fileProvider.getCopyDir() + "/tempFile" + extension
            val newUri = FileUri.getOrCreate(inputPath).uri
            val context = PluginConfig.appContext
            val oldUri = FileUri.getOrCreate(srcPath).uri
            context.contentResolver.openFileDescriptor(newUri, "w")?.use { outDescriptor ->
                val fos = FileOutputStream(outDescriptor.fileDescriptor)
                try {
                    context.contentResolver.openFileDescriptor(oldUri, "r")?.use { inDescriptor ->
                        var fis: FileInputStream? = null
                        try {
                            fis = FileInputStream(inDescriptor.fileDescriptor)
                            // Copies in 1 KiB blocks until read returns -1.
                            val buf = ByteArray(1024)
                            while (true) {
                                val read = fis.read(buf)
                                if (read < 0) {
                                    break
                                }
                                fos.write(buf, 0, read)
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

        // Scale the shorter side down to 1080.
        val targetSize: Pair<Int?, Int?> = if (width >= 1080 && height >= 1080) {
            val rate = 1080f / min(width, height)
            Pair((width * rate).toInt(), (height * rate).toInt())
        } else {
            Pair(null, null)
        }
        val (targetWidth, targetHeight) = targetSize
        val task = VideoTranscoder(inputPath, outputPath)
        downscaleTask = task
        var output: VideoTranscoder.ConvertResult?
        try {
            output = try {
                task.convert({ progress(it) }, targetWidth, targetHeight).blockingGet()
            } catch (e: MediaCodec.CodecException) {
                e.printStackTrace()
                val mimeType = MediaCodecHelper.getVideoMimeType(FileUri.getOrCreate(srcPath).uri)
                val caps = mimeType?.let { MediaCodecHelper.findDecoderCapabilities(it) }
                if (caps != null && !MediaCodecHelper.isSizeSupported2(caps, width, height)) {
                    onCodecError?.invoke(e)
                    VideoTranscoder.ConvertResult(null, false, true)
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } finally {
            // Only files inside the copy directory are deleted, so the original source is never
            // removed.
            val copiedFile = File(inputPath)
            if (copiedFile.exists()) {
                if (copiedFile.absolutePath.startsWith(fileProvider.getCopyDir())) copiedFile.delete()
            }
        }
        if (output != null) {
            Log.d(LOG_TAG, "success ffmpeg downscale")
        }
        downscaleTask = null
        return output
    }

    /**
     * Does nothing without onLog, and skips TEST items. Size and time are truncated: 5,500,000
     * bytes gives 5 MB, and 2,900 ms gives 2 s.
     */
    private fun reportStats(mediaPlayInfo: MediaPlayInfo, storedType: String, loadingMillis: Long) {
        val onLog = onLog ?: return
        val contentType = when (mediaPlayInfo.videoResolution.mediaType) {
            MediaItemType.VIDEO -> if (mediaPlayInfo.videoResolution.isVideoFromGif) MediaKind.GIF.value else MediaKind.VIDEO.value
            MediaItemType.IMAGE -> MediaKind.IMAGE.value
            MediaItemType.TEST -> return
        }
        val fileSizeMb = File(mediaPlayInfo.videoResolution.filepath).length() / 1024 / 1024
        val loadingSeconds = loadingMillis / 1000
        onLog.invoke("storedType($storedType),contentType($contentType),fileSize($fileSizeMb),loadingSeconds($loadingSeconds)")
    }

    private fun cancelChecks() {
        checkTask?.cancel()
        pendingDisposable?.dispose()
        downscaleTask?.cancel()
    }

    /**
     * Sets isPresentationTimeError early from FirstFrameProbe. The probe is registered in
     * runnables so cancelAll can release it, and errors are only printed.
     */
    private fun prepareVideoInfo(mediaPlayInfo: MediaPlayInfo) {
        try {
            val firstFrameProbe = FirstFrameProbe(mediaPlayInfo.videoResolution.srcFilePath)
            runnables.add(firstFrameProbe)
            mediaPlayInfo.videoResolution.isPresentationTimeError = firstFrameProbe.normalize().isPresentationTimeError
            firstFrameProbe.release(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun clearFileProvider() {
        fileProvider.clearTempDir()
        fileProvider.clearCacheDir()
    }

    /**
     * Runs normalizeList without its own end callback, then clears the task lists and reports an
     * empty list if cancelled.
     */
    private fun normalizeAndNotify(
        infos: List<MediaPlayInfo>,
        isEnableAudio: Boolean,
        brush: WaveformCache?,
        muxerListener: FileCachePaths?,
        progress: (ProgressSegment) -> Unit,
        onProgressEachItem: ((MediaPlayInfo) -> Unit)?,
        iFrameCheckLevel: DecodePriority,
        reEncodeCheckLevel: QualityLevel,
        isTail: Boolean,
        end: (List<MediaPlayInfo>) -> Unit
    ) {
        val results = normalizeList(
            infos, isEnableAudio, brush, muxerListener, progress, onProgressEachItem, null,
            iFrameCheckLevel, reEncodeCheckLevel, isTail
        )
        runnables.clear()
        futures.clear()
        if (isCanceled) {
            end(emptyList())
        } else {
            end(results)
        }
    }

    /**
     * Transcodes the source into a temp mp4 named by the current time. The audio track is
     * requested only when the earlier error was unsupported audio. A failed convert becomes a
     * result with no path, which onFfmpegTranscoded reports through onFailed.
     */
    private fun transcodeWithFfmpeg(
        mediaPlayInfo: MediaPlayInfo,
        isEnableAudio: Boolean,
        isFallback: Boolean,
        progress: (Float) -> Unit,
        reEncodeProgress: (ProgressSegment) -> Unit,
        onSuccess: (MediaPlayInfo) -> Unit,
        onFailed: () -> Unit,
        onCanceled: (MediaPlayInfo) -> Unit,
        error: NormalizeError?
    ) {
        val tempFile = File(fileProvider.getTempMp4Path(System.currentTimeMillis().toString()))
        if (tempFile.exists()) {
            tempFile.delete()
        }
        checkTask = VideoTranscoder(mediaPlayInfo.videoResolution.srcFilePath, tempFile.absolutePath)
        val audioError = error?.errorParam as? NormalizeError.ErrorParam.AudioError
        val isUnsupportedAudio = audioError?.isUnsupportedAudio ?: false
        val task = checkTask!!
        pendingDisposable = task.convert(progress, needAudio = isUnsupportedAudio)
            .onErrorReturnItem(VideoTranscoder.ConvertResult(null))
            .doFinally { cleanupTempFile(tempFile) }
            .subscribe({ output ->
                onFfmpegTranscoded(output, onCanceled, mediaPlayInfo, onFailed, isEnableAudio, onSuccess, reEncodeProgress)
            }, { printError(it) })
    }

    /**
     * Empty files are skipped. The job shares the single executor thread with the list jobs, so it
     * runs before any list queued after it.
     */
    fun enqueuePrepare(info: MediaPlayInfo) {
        if (info.videoResolution.isEmptyFile) return
        val future = executor.submit(Runnable {
            prepareVideoInfo(info)
        })
        futures.add(future)
    }

    /**
     * Cancels everything, stops the audio converters, clears temp and cache directories on an io
     * thread, and waits at most 400 ms for the executor.
     */
    fun shutdown() {
        cancelAll()
        for ((_, soundConverter) in soundConverters) {
            soundConverter.setStopped(true)
        }

        Maybe.fromCallable { clearFileProvider() }.subscribeOn(Schedulers.io())
            .subscribe({ onEnd(it) }, { it.printStackTrace() })
        executor.shutdown()
        executor.awaitTermination(400L, TimeUnit.MILLISECONDS)
    }

    private fun onEnd(ended: Unit) {
    }

    /**
     * Runs once until isCanceled is reset. Index access with getOrNull keeps the loops safe if the
     * synchronized lists shrink meanwhile.
     */
    fun cancelAll() {
        if (isCanceled) return

        isCanceled = true
        cancelChecks()
        for (i in runnables.indices) {
            runnables.getOrNull(i)?.release(true)
        }
        runnables.clear()
        for (i in futures.indices) {
            futures.getOrNull(i)?.cancel(true)
        }
        futures.clear()
    }

    /**
     * Builds a task for the item's media type and copies the result fields onto the item. It
     * returns null on any failure, calling onFailed only for NormalizeError. The task is always
     * released without cancel.
     */
    fun normalizeInternal(
        info: MediaPlayInfo,
        isEnableAudio: Boolean,
        progress: (ProgressStage, Float) -> Unit,
        onFailed: ((NormalizeError) -> Unit)? = null,
        iFrameCheckLevel: DecodePriority = DecodePriority.NORMAL,
        reEncodeCheckLevel: QualityLevel = QualityLevel.NORMAL,
        isPip: Boolean = false,
        checkReEncodeBitMask: (Int?) -> Unit = {}
    ): MediaPlayInfo? {
        // Empty files and a cancelled normalizer give null at once.
        if (info.videoResolution.isEmptyFile || isCanceled) return null

        val runnable: NormalizeCallback? = when (info.videoResolution.mediaType) {
            MediaItemType.VIDEO -> {
                VideoNormalizeTask(
                    info.videoResolution.srcFilePath, fileProvider, info.videoResolution.srcRotation,
                    decoderCore, progress, mediaPrefs,
                    isEnableAudio = isEnableAudio,
                    mediaSoundSampleRateConvertedMap = soundConverters,
                    iFrameCheckLevel = iFrameCheckLevel,
                    reEncodeCheckLevel = reEncodeCheckLevel,
                    isPip = isPip
                )
            }
            MediaItemType.IMAGE -> ImageNormalizeTask(info, fileProvider, info.isCutoff, progress)
            else -> null
        }

        if (runnable != null) {
            runnables.add(runnable)
            try {
                val result = runnable.normalize()
                // A null output path keeps whatever normalizedFilePath the item already had.
                if (!result.outputFilePath.isNullOrEmpty()) {
                    info.videoResolution.normalizedFilePath = result.outputFilePath
                }
                info.videoResolution.isPresentationTimeError = result.isPresentationTimeError
                info.videoResolution.avgFrameIntervalUs = result.avgFrameIntervalUs
                info.videoResolution.isLowIFrame = result.isLowIFrame
                info.videoResolution.isAlphaImage = result.isAlphaImage
                info.videoResolution.bframes = result.bFrames
                info.videoResolution.colorStandard = result.colorStandard
                info.videoResolution.setMaxIFrameIntervalUs(result.maxIFrameIntervalUs)
                checkReEncodeBitMask(result.reEncodeBitMask)

                return info
            } catch (e: Exception) {
                e.printStackTrace()
                if (e is NormalizeError && onFailed != null) {
                    onFailed.invoke(e)
                }
            } finally {
                runnable.release(false)
            }
        }
        return null
    }

    /**
     * Resets isCanceled before queueing, so an earlier cancelAll does not stop this job.
     */
    fun normalizeListAsync(
        infos: List<MediaPlayInfo>,
        isEnableAudio: Boolean,
        brush: WaveformCache? = null,
        muxerListener: FileCachePaths? = null,
        progress: (ProgressSegment) -> Unit,
        onProgressEachItem: ((MediaPlayInfo) -> Unit)?,
        end: (List<MediaPlayInfo>) -> Unit,
        iFrameCheckLevel: DecodePriority = DecodePriority.NORMAL,
        reEncodeCheckLevel: QualityLevel = QualityLevel.NORMAL,
        isTail: Boolean = false
    ) {
        isCanceled = false
        val future = executor.submit(Runnable {
            normalizeAndNotify(
                infos, isEnableAudio, brush, muxerListener,
                progress, onProgressEachItem, iFrameCheckLevel, reEncodeCheckLevel, isTail, end
            )
        })
        futures.add(future)
    }

    /**
     * Normalizes the items one by one. Items that fail with a codec error are downscaled with ffmpeg,
     * other failures are transcoded with ffmpeg.
     */
    fun normalizeList(
        infos: List<MediaPlayInfo>,
        isEnableAudio: Boolean,
        brush: WaveformCache? = null,
        muxerListener: FileCachePaths? = null,
        progress: (ProgressSegment) -> Unit,
        onProgressEachItem: ((MediaPlayInfo) -> Unit)?,
        end: ((List<MediaPlayInfo>) -> Unit)?,
        iFrameCheckLevel: DecodePriority = DecodePriority.NORMAL,
        reEncodeCheckLevel: QualityLevel = QualityLevel.NORMAL,
        isTail: Boolean = false
    ): List<MediaPlayInfo> {
        // Resetting here means a cancelAll made before this call does not stop the list.
        isCanceled = false
        val results = ArrayList<MediaPlayInfo>()

        try {
            var normalizeError: NormalizeError? = null
            val size = infos.size
            for (i in 0 until size) {
                if (isCanceled) break
                normalizeError = null
                var storedType = StatFlag.NONE.statValue
                var reportedInfo: MediaPlayInfo? = null
                val startTime = System.currentTimeMillis()
                val mediaPlayInfo = infos[i]
                // The error callback records the NormalizeError for the fallback below. storedType
                // becomes the mask's text, which is "null" when the result has no mask.
                val result = normalizeInternal(
                    mediaPlayInfo, isEnableAudio,
                    { type, value -> progress(ProgressSegment(type, value).scaled(type.weight)) },
                    { normalizeError = it },
                    iFrameCheckLevel, reEncodeCheckLevel, isTail,
                    { storedType = it.toString() }
                )
                if (result != null) {
                    results.add(result)
                } else if (!isCanceled) {
                    storedType = "ffmpeg"
                    // A codec error carries the size used to pick the ffmpeg downscale target.
                    val codecError = normalizeError?.errorParam as? NormalizeError.ErrorParam.CodecError
                    if (codecError != null) {
                        val srcPath = if (mediaPlayInfo.isCutoff) {
                            mediaPlayInfo.videoResolution.cutoffFilePath ?: mediaPlayInfo.videoResolution.srcFilePath
                        } else {
                            mediaPlayInfo.videoResolution.srcFilePath
                        }
                        val output = downscaleWithFfmpeg(
                            srcPath,
                            fileProvider.getNvcPath(mediaPlayInfo.videoResolution.srcFilePath),
                            codecError.width,
                            codecError.height,
                            { progress(ProgressSegment(ProgressStage.RE_ENCODING, it)) },
                            { onProgressEachItem?.invoke(mediaPlayInfo) }
                        )
                        // A downscaled output replaces the item's normalized path and is cached
                        // unless the item is cut off.
                        if (output != null && !output.outPath.isNullOrEmpty()) {
                            val downscaled = NormalizedResult(false, true, output.outPath)
                            mediaPlayInfo.videoResolution.normalizedFilePath = downscaled.outputFilePath
                            mediaPlayInfo.videoResolution.isPresentationTimeError = downscaled.isPresentationTimeError
                            mediaPlayInfo.videoResolution.avgFrameIntervalUs = downscaled.avgFrameIntervalUs
                            mediaPlayInfo.videoResolution.isLowIFrame = downscaled.isLowIFrame
                            if (!mediaPlayInfo.isCutoff) {
                                normalizedCache[mediaPlayInfo.videoResolution.srcFilePath] = downscaled
                            }
                            results.add(mediaPlayInfo)
                        } else if (output == null || !output.notSupportResolution) {
                            results.add(mediaPlayInfo)
                        }
                    } else {
                        // Any other failure is transcoded. On success the item is added and
                        // recorded for the statistics, on cancel it is added unchanged, and on
                        // failure onProgressEachItem is called.
                        transcodeWithFfmpeg(
                            mediaPlayInfo, isEnableAudio, true,
                            { progress(ProgressSegment(ProgressStage.RE_ENCODING, it)) },
                            { segment -> progress(segment) },
                            { reportedInfo = it; results.add(it) },
                            { onProgressEachItem?.invoke(mediaPlayInfo) },
                            { results.add(mediaPlayInfo) },
                            normalizeError
                        )
                    }
                }
                // Falls back to the last entry of results when no transcoded item was recorded for
                // this iteration.
                val reported = reportedInfo ?: results.lastOrNull()
                if (reported != null) {
                    reportStats(reported, storedType, System.currentTimeMillis() - startTime)
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Clears the registered tasks, then reports an empty list when cancelled.
        runnables.clear()
        if (isCanceled) {
            end?.invoke(emptyList())
        } else {
            end?.invoke(results)
        }

        return results
    }
}
