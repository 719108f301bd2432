/*
 * Passes each DecodedFrame to the receiver decoder's eosDrain, as a one-argument function.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame

internal class EosDrainHandler(private val receiver: VideoFileDecoder) : Function1<DecodedFrame, Unit> {

    override fun invoke(frame: DecodedFrame) {
        receiver.eosDrain(frame)
    }
}
