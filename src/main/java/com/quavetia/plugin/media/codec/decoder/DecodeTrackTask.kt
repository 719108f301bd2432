/*
 * When invoked, the task configures the codec of a VideoFileDecoder, using its id, file path and
 * track state plus the extractor's format for its video track. It then starts the decoder's read
 * loop from the timeline's current position.
 */
package com.quavetia.plugin.media.codec.decoder

import android.media.MediaExtractor

class DecodeTrackTask(
    private val fileDecoder: VideoFileDecoder, private val mediaExtractor: MediaExtractor,
) : () -> Unit {

    override fun invoke() {
        decodeVideoTrack()
    }

    fun decodeVideoTrack() {
        val decoderId = fileDecoder.decoderId
        val filepath = fileDecoder.getFilepath()
        val trackState = fileDecoder.getTrackState()
        // 配置解码器
        val videoTrackFormat = mediaExtractor.getTrackFormat(fileDecoder.videoTrackIndex)
        fileDecoder.configureCodec(decoderId, filepath, trackState, videoTrackFormat)
        // 开启解码
        fileDecoder.runReadLoop(
            extractor = mediaExtractor,
            startFrom = fileDecoder.timeline.position
        )
    }

}
