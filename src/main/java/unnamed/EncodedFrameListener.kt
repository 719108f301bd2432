package unnamed

import android.media.MediaCodec
import kotlin.jvm.Throws

fun interface EncodedFrameListener {
    /**
     * Declared so Java callers see that implementations may throw BreakDrainLoopException.
     */
    @Throws(BreakDrainLoopException::class)
    fun onFrameEncoded(
        presentationTimeUs: Int,
        dequeueCount: Long,
        keyFrame: Boolean,
        bufferInfo: MediaCodec.BufferInfo,
        dataLength: Long,
        endOfStream: Boolean,
    )
}
