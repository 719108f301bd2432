/*
 * Callback that receives an encoder output buffer index with its timing and buffer info; @Throws
 * exposes BreakDrainLoopException to Java callers as a checked exception.
 */
package unnamed

import android.media.MediaCodec
import kotlin.jvm.Throws

fun interface EncodedFrameListener {
    @Throws(BreakDrainLoopException::class)
    fun onFrameEncoded(
        outputBufferIndex: Int,
        sampleTime: Long,
        silentRender: Boolean,
        videoBufferInfo: MediaCodec.BufferInfo,
        inputSampleTime: Long,
        outputSeen: Boolean,
    )
}
