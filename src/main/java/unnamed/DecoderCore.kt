package unnamed

import android.media.MediaCodec
import java.nio.ByteBuffer

/**
 * Feeds a decoder's input side: dequeues an input buffer and queues a sample into it, or the end
 * of the stream when the sample size is negative.
 */
class DecoderCore {

    /** The index of a free input buffer, or -1 when none frees up within timeoutUs (or no codec). */
    fun dequeueInputBuffer(codec: MediaCodec?, timeoutUs: Long): Int =
        codec?.dequeueInputBuffer(timeoutUs) ?: -1

    fun queueInputBuffer(codec: MediaCodec?, index: Int, size: Int, presentationTimeUs: Long) {
        if (codec == null || index < 0) return
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        } else {
            codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0)
        }
    }

    companion object {
        const val TAG = "DecoderCore"

        /** The codec's input buffer at the index, cleared for writing. */
        val inputBufferGetter: (MediaCodec, Int) -> ByteBuffer? = { codec, index -> codec.getInputBuffer(index) }
    }
}
