/*
 * Fetches an input buffer by indexing the codec's inputBuffers array; a null codec makes the !!
 * throw NullPointerException.
 */
package unnamed

import android.media.MediaCodec
import java.nio.ByteBuffer

object LegacyInputBufferGetter : (MediaCodec?, Int) -> ByteBuffer? {
    private fun getBuffer(codec: MediaCodec?, index: Int): ByteBuffer? {
        return codec?.inputBuffers!![index]
    }

    override fun invoke(codec: MediaCodec?, index: Int): ByteBuffer? {
        return getBuffer(codec, index)
    }
}
