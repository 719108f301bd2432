package com.quavetia.plugin.media.codec.decoder

/**
 * Stops one codec, then pauses the audio tracks for the same index.
 */
private class CodecStopAction(private val player: CompositeMediaPlayer) : (ClipSettings, Int?) -> Unit {
    override fun invoke(codec: ClipSettings, index: Int?) {
        // Only a VideoDecoder2 has playback to stop.
        if(codec is VideoDecoder2){
            codec.stop()
        }
        // Runs after the codec stops; a null index pauses every track.
        if (index == null) player.pauseAllAudio() else player.pauseAudioTrack(index)
    }

}
