/*
 * Declares a decoder contract that takes a MediaExtractor and a track index, passes outcomes to
 * the result and complete callbacks, returns a Boolean and may throw DecoderException.
 */
package unnamed

import android.media.MediaExtractor
import com.quavetia.plugin.media.codec.decoder.BooleanResult
import com.quavetia.plugin.media.codec.decoder.DecodeResult
import com.quavetia.plugin.media.codec.decoder.DecoderException

interface MediaDecoder {
    @Throws(DecoderException::class)
    fun decode(
        keyFrameOnly: Boolean,
        reverse: Boolean?,
        videoTrackIndex: Int,
        startTimeUs: Long,
        extractor: MediaExtractor,
        result: (DecodeResult) -> Unit,
        complete: (BooleanResult) -> Unit,
    ): Boolean
}
