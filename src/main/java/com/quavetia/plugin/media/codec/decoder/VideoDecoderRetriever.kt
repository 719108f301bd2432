/*
 * Each call returns the result of the receiver decoder's retrieveVideoDecoder, fetched again every
 * time.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaCodec

internal class VideoDecoderRetriever(private val receiver: VideoFileDecoder) : Function0<MediaCodec> {
    override fun invoke(): MediaCodec {
        return receiver.retrieveVideoDecoder()
    }
}
