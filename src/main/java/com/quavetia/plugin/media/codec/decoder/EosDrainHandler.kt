package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.YuvData

/**
 * Forwards each frame to eosDrain on the decoder bound at construction.
 */
internal class EosDrainHandler(private val receiver: VideoFileDecoder) : Function1<YuvData, Unit> {

    override fun invoke(frame: YuvData) {
        receiver.eosDrain(frame)
    }
}
