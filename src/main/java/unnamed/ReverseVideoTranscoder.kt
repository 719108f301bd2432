/*
 * The constructor picks the source's first video track and keeps its format, and process then runs
 * reverse on a worker thread. For each key-frame group, reverse has decodeGroup write the frames
 * into the scratch file, then reads them back last to first into encodeFrame. EncoderOutput moves
 * encoded samples into the muxer, which it starts once the encoder's format is known. The
 * cancelled flag is checked between groups and frames and while waiting on the codecs; it surfaces
 * as an InterruptedException that the worker handles like any failure. finish, guarded by the
 * finished flag, sends the single result.
 */
package unnamed

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.quavetia.plugin.media.common.FileCachePaths
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Writes the video track of srcFilePath backwards to dstFilePath (no sound): the source is decoded
 * one key-frame group at a time, from the last group to the first, each group's frames are kept in
 * a scratch file under the reverse directory, and then encoded in reverse order at avgIntervalUs
 * per frame. progressSubject goes from 0 to 1; resultSubject gets (hash, output path, cancelled) once.
 *
 * Throws IllegalArgumentException when the source has no video track or the size is empty.
 *
 * With startUs/endUs only the frames of that part of the source are written (the template trim
 * screen reverses the trimmed part of a clip).
 */
class ReverseVideoTranscoder(
    private val hash: Int,
    private val srcFilePath: String,
    private val dstFilePath: String,
    width: Int,
    height: Int,
    avgIntervalUs: Long,
    private val internalFileProvider: FileCachePaths,
    private val startUs: Long = 0L,
    private val endUs: Long = Long.MAX_VALUE,
) {
    /**
     * At most one Triple is sent per instance. A PublishSubject does not replay, so a subscriber
     * must be attached before process or cancel.
     */
    val resultSubject: Subject<Triple<Int, String, Boolean>> = PublishSubject.create()
    val progressSubject: Subject<Float> = PublishSubject.create()

    /**
     * Clearing the low bit makes the size even, since the chroma planes are half size in each
     * direction. For example, 1081 becomes 1080, while 1 becomes 0, which the check in init
     * rejects.
     */
    private val width = width and 1.inv()
    private val height = height and 1.inv()
    private val frameIntervalUs = if (avgIntervalUs > 0) avgIntervalUs else DEFAULT_INTERVAL_US
    /**
     * Bytes of one I420 frame are a full-size Y plane plus two quarter-size chroma planes:
     * 1920x1080 gives 2,073,600 × 1.5 = 3,110,400.
     */
    private val frameSize = this.width * this.height * 3 / 2
    private val cancelled = AtomicBoolean(false)
    private val finished = AtomicBoolean(false)
    private val trackIndex: Int
    private val inputFormat: MediaFormat
    private var worker: Thread? = null

    init {
        require(this.width > 0 && this.height > 0) { "empty video size ${width}x$height" }
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(srcFilePath)
            trackIndex = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            } ?: throw IllegalArgumentException("no video track in $srcFilePath")
            inputFormat = extractor.getTrackFormat(trackIndex)
        } finally {
            extractor.release()
        }
    }

    /**
     * Starts the work on its own thread; onFinished runs on that thread when it ends (done, failed
     * or cancelled).
     */
    fun process(onFinished: (() -> Unit)? = null) {
        worker = Thread({
            try {
                reverse()
                // A cancel during reverse throws InterruptedException at the next check, so it
                // lands in the catch below rather than here.
                finish(dstFilePath, false)
            } catch (e: Exception) {
                Log.e(TAG, "reverse failed: $srcFilePath", e)
                File(dstFilePath).delete()
                finish("", true)
            } finally {
                onFinished?.invoke()
            }
        }, "ReverseVideoTranscoder").also { it.start() }
    }

    /**
     * Stops the work; the result comes as cancelled, with an empty path.
     */
    fun cancel() {
        cancelled.set(true)
        // Before process there is no worker to notice the flag, so the result is sent here. Once
        // the worker exists, it reports the cancel when it stops at its next check.
        if (worker == null) finish("", true)
    }

    private fun finish(path: String, cancelled: Boolean) {
        // compareAndSet lets only the first caller emit, so a cancel racing with the worker's own
        // finish still yields one result.
        if (finished.compareAndSet(false, true)) {
            // The stored flag is ORed in, so a cancel that arrives after the last check but before
            // this call still reports cancelled.
            resultSubject.onNext(Triple(hash, path, cancelled || this.cancelled.get()))
        }
    }

    private fun checkCancelled() {
        if (cancelled.get()) throw InterruptedException("reverse cancelled")
    }

    /** Presentation times of the key frames, ascending. */
    private fun syncTimes(extractor: MediaExtractor): List<Long> {
        val times = ArrayList<Long>()
        // Rewinds to the first sample and walks every sample once. The extractor ends past the
        // stream, and decodeGroup seeks again before using it.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        while (extractor.sampleTime >= 0) {
            if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) times.add(extractor.sampleTime)
            extractor.advance()
        }
        return times.ifEmpty { listOf(0L) }
    }

    private fun reverse() {
        val scratch = File(internalFileProvider.getTreverseDir(), "$hash.yuv")
        val extractor = MediaExtractor()
        var decoderRef: MediaCodec? = null
        var encoderRef: MediaCodec? = null
        var muxerRef: MediaMuxer? = null
        var outRef: EncoderOutput? = null
        try {
            extractor.setDataSource(srcFilePath)
            extractor.selectTrack(trackIndex)
            val keyTimes = syncTimes(extractor)
            scratch.parentFile?.mkdirs()
            val decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME)!!)
            decoderRef = decoder
            // Asking for flexible YUV lets getOutputImage return planes that copyToI420 can read
            // whatever the decoder's native layout is.
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            decoder.configure(inputFormat, null, null, 0)
            decoder.start()
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            encoderRef = encoder
            // Frames per second come from the interval, truncated and kept in 1..120. For example,
            // 33,333 µs gives 30, 40,000 gives 25, and 5,000 would give 200 but is cut to 120.
            val frameRate = (1_000_000L / frameIntervalUs).toInt().coerceIn(1, 120)
            val outFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                // The bit rate is width × height × fps / 8, but at least 1,000,000. For example,
                // 1280x720 at 30 gives 3,456,000, while 320x240 at 30 gives 288,000 and is raised
                // to 1,000,000.
                setInteger(MediaFormat.KEY_BIT_RATE, (width * height * frameRate / 8).coerceAtLeast(1_000_000))
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            encoder.start()
            val muxer = MediaMuxer(dstFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxerRef = muxer
            if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(inputFormat.getInteger(MediaFormat.KEY_ROTATION))
            }
            val out = EncoderOutput(encoder, muxer)
            outRef = out
            var outIndex = 0L
            RandomAccessFile(scratch, "rw").use { store ->
                for (group in keyTimes.indices.reversed()) {
                    checkCancelled()
                    val start = keyTimes[group]
                    // A group runs up to the next key frame; the last group has no next one, so it
                    // runs to the end of the stream.
                    val end = keyTimes.getOrNull(group + 1) ?: Long.MAX_VALUE
                    // Groups wholly outside startUs..endUs are skipped without decoding. With key
                    // frames at 0, 2 s and 4 s and a trim of 2.5 s to 3.5 s, only the group 2 s..4
                    // s is decoded.
                    if (end <= startUs || start >= endUs) continue
                    val count = decodeGroup(extractor, decoder, start, end, store)
                    for (i in count - 1 downTo 0) {
                        checkCancelled()
                        val frame = ByteArray(frameSize)
                        // Frame i of the group sits at i × frameSize. Reading from count−1 down to
                        // 0 reverses the frames within the group, and the outer loop reverses the
                        // order of the groups.
                        store.seek(i.toLong() * frameSize)
                        store.readFully(frame)
                        // Output times are spaced evenly by frameIntervalUs whatever the source
                        // timing, so the third frame written gets 2 × 33,333 = 66,666 µs.
                        encodeFrame(encoder, out, frame, outIndex * frameIntervalUs)
                        outIndex++
                    }
                    // Progress counts the groups visited from the end: with 4 key frames, group 3
                    // gives 0.25 and group 0 gives 1.
                    progressSubject.onNext((keyTimes.size - group).toFloat() / keyTimes.size)
                }
            }
            // Only reached once every group is done. A cancel or failure skips this end of stream
            // and leaves the codecs and muxer to the cleanup below.
            encodeEnd(encoder, out)
        } finally {
            // Runs on every exit path. Each stop is wrapped so that a throwing codec still lets
            // the remaining releases run.
            scratch.delete()
            extractor.release()
            runCatching { decoderRef?.stop() }
            decoderRef?.release()
            runCatching { encoderRef?.stop() }
            encoderRef?.release()
            if (outRef?.started == true) runCatching { muxerRef?.stop() }
            muxerRef?.release()
        }
    }

    /**
     * Decodes the samples from the key frame at start up to end (exclusive) into store, one I420
     * frame after the other; returns how many were written.
     */
    private fun decodeGroup(extractor: MediaExtractor, decoder: MediaCodec, start: Long, end: Long, store: RandomAccessFile): Int {
        // Flush resets the decoder after the previous group's end of stream, so it can take input
        // again from a new key frame.
        decoder.flush()
        extractor.seekTo(start, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        var count = 0
        val frame = ByteArray(frameSize)
        while (true) {
            checkCancelled()
            if (!inputDone) {
                val inIndex = decoder.dequeueInputBuffer(TIMEOUT_US)
                if (inIndex >= 0) {
                    val sampleTime = extractor.sampleTime
                    // Reaching the next group's key frame, or the end of the track, queues end of
                    // stream. That makes the decoder hand out every frame it still holds.
                    if (sampleTime < 0 || sampleTime >= end) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        val size = extractor.readSampleData(decoder.getInputBuffer(inIndex)!!, 0)
                        decoder.queueInputBuffer(inIndex, 0, size, sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
            if (outIndex < 0) continue
            // Frames between the key frame and startUs are decoded, because later frames depend on
            // them, but they are not stored. For a group 2 s..4 s with a trim of 2.5 s..3.5 s, the
            // frames from 2.5 s up to just under 3.5 s are kept.
            val keep = info.size > 0 && info.presentationTimeUs >= maxOf(start, startUs) && info.presentationTimeUs < minOf(end, endUs)
            if (keep) {
                decoder.getOutputImage(outIndex)?.use { image ->
                    copyToI420(image, frame)
                    store.seek(count.toLong() * frameSize)
                    store.write(frame)
                    count++
                }
            }
            decoder.releaseOutputBuffer(outIndex, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return count
        }
    }

    /** Copies the picture (cropped to width x height) into planar Y, U, V. */
    private fun copyToI420(image: Image, out: ByteArray) {
        var offset = 0
        // Plane 0 is full size and planes 1 and 2 are half size in each direction, laid out Y,
        // then U, then V. For 4x2, the Y bytes take 0..7, U takes 8..9 and V takes 10..11, twelve
        // in all.
        image.planes.forEachIndexed { plane, p ->
            val w = if (plane == 0) width else width / 2
            val h = if (plane == 0) height else height / 2
            val buffer = p.buffer
            // Rows and columns stop at the smaller of the target size and the image size, so reads
            // stay inside the image; a larger image is cropped at its right and bottom.
            for (row in 0 until minOf(h, if (plane == 0) image.height else image.height / 2)) {
                for (col in 0 until minOf(w, if (plane == 0) image.width else image.width / 2)) {
                    out[offset + row * w + col] = buffer.get(row * p.rowStride + col * p.pixelStride)
                }
            }
            offset += w * h
        }
    }

    /** Writes planar Y, U, V into the encoder's input picture. */
    private fun copyFromI420(frame: ByteArray, image: Image) {
        var offset = 0
        image.planes.forEachIndexed { plane, p ->
            val w = if (plane == 0) width else width / 2
            val h = if (plane == 0) height else height / 2
            val buffer = p.buffer
            for (row in 0 until h) {
                for (col in 0 until w) {
                    buffer.put(row * p.rowStride + col * p.pixelStride, frame[offset + row * w + col])
                }
            }
            offset += w * h
        }
    }

    private fun encodeFrame(encoder: MediaCodec, out: EncoderOutput, frame: ByteArray, ptsUs: Long) {
        while (true) {
            checkCancelled()
            val inIndex = encoder.dequeueInputBuffer(TIMEOUT_US)
            if (inIndex >= 0) {
                val image = encoder.getInputImage(inIndex)!!
                copyFromI420(frame, image)
                encoder.queueInputBuffer(inIndex, 0, frameSize, ptsUs, 0)
                out.drain(false)
                return
            }
            out.drain(false)
        }
    }

    private fun encodeEnd(encoder: MediaCodec, out: EncoderOutput) {
        while (true) {
            val inIndex = encoder.dequeueInputBuffer(TIMEOUT_US)
            if (inIndex >= 0) {
                encoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                break
            }
            out.drain(false)
        }
        out.drain(true)
    }

    /**
     * Moves what the encoder produced into the muxer; with untilEnd it waits for end of stream.
     */
    private inner class EncoderOutput(private val encoder: MediaCodec, private val muxer: MediaMuxer) {
        var started = false
        private var track = -1
        private val info = MediaCodec.BufferInfo()

        fun drain(untilEnd: Boolean) {
            while (true) {
                val index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                when {
                    // Without untilEnd, an empty output returns to feeding input. With untilEnd,
                    // the wait repeats and only a cancel breaks it.
                    index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!untilEnd) return else checkCancelled()
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        // The encoder's format reaches the muxer first, so the track is added and
                        // the muxer started before any sample is written.
                        track = muxer.addTrack(encoder.outputFormat)
                        muxer.start()
                        started = true
                    }
                    index >= 0 -> {
                        val data = encoder.getOutputBuffer(index)!!
                        // Codec config data is not written as a sample; it travels in the format
                        // passed to addTrack.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) info.size = 0
                        if (info.size > 0 && started) {
                            data.position(info.offset)
                            data.limit(info.offset + info.size)
                            muxer.writeSampleData(track, data, info)
                        }
                        encoder.releaseOutputBuffer(index, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                    }
                }
            }
        }
    }

    private companion object {
        const val TAG = "ReverseVideoTranscoder"
        const val TIMEOUT_US = 10_000L
        const val DEFAULT_INTERVAL_US = 33_333L
    }
}
