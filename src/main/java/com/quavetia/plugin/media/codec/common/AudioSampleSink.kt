/*
 * Lets an audio producer hand raw sample buffers and their presentation timestamps to the
 * VideoEncoder's writeAudio, as a plain two-argument function.
 */
package com.quavetia.plugin.media.codec.common

import unnamed.VideoEncoder

internal class AudioSampleSink(
    private val videoEncoder: VideoEncoder
) : (ByteArray, Long) -> Unit {
    fun writeSamples(audioBuffer: ByteArray, presentationTimeUs: Long) {
        videoEncoder.writeAudio(audioBuffer, presentationTimeUs)
    }

    override fun invoke(audioBuffer: ByteArray, presentationTimeUs: Long) =
        writeSamples(audioBuffer, presentationTimeUs)
}
