/*
 * Wraps the steps of a MediaCodec decode loop: dequeuing input buffers, reading extractor samples
 * into them, queueing them with translated flags, and draining output. The timeouts live in the
 * companion and are shared by every instance. readSample and queueInput work together: a -1 sample
 * count passed on as the size becomes an end-of-stream buffer.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.os.Build
import android.util.Log
import java.nio.ByteBuffer

class MediaCodecHelper {

    companion object {
        val TAG = "ir"

        /**
         * Timeouts are in microseconds, as MediaCodec expects; outputTimeoutUs can only be changed
         * through the two helpers below.
         */
        var inputTimeoutUs = 25000L
        var outputTimeoutUs = 25000L
            private set
        val pollTimeoutUs = 10000L

        /**
         * Restores the initial 25000 values.
         */
        fun useFastTimeouts() {
            inputTimeoutUs = 25000L
            outputTimeoutUs = 25000L
        }

        fun useSlowTimeouts() {
            inputTimeoutUs = 150000L
            outputTimeoutUs = 150000L
        }

        private val inputBufferGetter = InputBufferGetter
        private val legacyInputBufferGetter = LegacyInputBufferGetter

        /**
         * Below Lollipop the getter that reads the inputBuffers array is used, otherwise the one
         * that calls getInputBuffer. The choice is made once, when the companion is first loaded.
         */
        val inputBufferFunction: (MediaCodec?, Int) -> ByteBuffer? =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) legacyInputBufferGetter else inputBufferGetter

        val errorIndex = -100
        val noBufferIndex = -1
    }

    fun dequeueInput(codec: MediaCodec): Int {
        return codec.dequeueInputBuffer(inputTimeoutUs)
    }

    fun dequeueInputWithTimeout(codec: MediaCodec, timeoutUs: Long): Int {
        return codec.dequeueInputBuffer(timeoutUs)
    }

    /**
     * Returns -1 when the extractor throws IllegalArgumentException, the same value readSampleData
     * gives at end of stream.
     */
    fun readSample(mediaExtractor: MediaExtractor, inputBuffer: ByteBuffer): Int {
        var count = -1
        try {
            count = mediaExtractor.readSampleData(inputBuffer, 0)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "inputBuffer length:" + inputBuffer.capacity())
        }
        return count
    }

    /**
     * Dequeues at most one output buffer. A negative status, such as -1 for try-again, is only
     * logged and yields false without releasing anything.
     */
    fun releaseOutputFast(
        videoDecoder: MediaCodec,
        videoBufferInfo: MediaCodec.BufferInfo,
        render: Boolean,
        timeoutUs: Long = outputTimeoutUs
    ): Boolean {
        val decoderStatus = videoDecoder.dequeueOutputBuffer(videoBufferInfo, timeoutUs)
        if (decoderStatus >= 0) {
            // Renders only when asked to and when the buffer holds data; an empty buffer is
            // released without rendering.
            videoDecoder.releaseOutputBuffer(decoderStatus, if (!render || videoBufferInfo.size == 0) false else true)
        } else {
            Log.e(TAG, "doFastVideoOutputProcess failed $decoderStatus")
        }

        return decoderStatus >= 0
    }

    fun queueInput(
        codec: MediaCodec,
        index: Int,
        size: Int,
        presentationTimeUs: Long,
        flags: Int? = null
    ): Int {
        var mediaCodecBufferFlags = 0

        try {
            // Only the key-frame bit and, from API 26, the partial-frame bit are carried over; all
            // other extractor flags are dropped.
            if (flags != null) {
                if ((flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    mediaCodecBufferFlags = MediaCodec.BUFFER_FLAG_KEY_FRAME
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    (flags and MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) != 0
                ) {
                    mediaCodecBufferFlags = mediaCodecBufferFlags or MediaCodec.BUFFER_FLAG_PARTIAL_FRAME
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A negative index throws before anything is queued. A negative size, such as readSample's
        // -1, queues an empty end-of-stream buffer at time 0 and ignores presentationTimeUs and
        // flags.
        if (index < 0) {
            throw IllegalStateException("input buffer not available")
        } else if (size < 0) {
            codec.queueInputBuffer(
                index,
                0,
                0,
                0,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM
            )
        } else {
            codec.queueInputBuffer(
                index,
                0,
                size,
                presentationTimeUs,
                mediaCodecBufferFlags
            )
        }

        return index
    }
}
