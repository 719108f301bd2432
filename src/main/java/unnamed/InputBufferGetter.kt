/*
 * Fetches a codec's input buffer by index through getInputBuffer; a null codec gives null instead
 * of throwing.
 */
package unnamed

import android.media.MediaCodec
import java.nio.ByteBuffer

object InputBufferGetter : (MediaCodec?, Int) -> ByteBuffer? {
    private fun getBuffer(codec: MediaCodec?, index: Int): ByteBuffer? {
        return codec?.getInputBuffer(
            index
        )
    }

    override fun invoke(codec: MediaCodec?, index: Int): ByteBuffer? {
        return getBuffer(codec, index)
    }
}
