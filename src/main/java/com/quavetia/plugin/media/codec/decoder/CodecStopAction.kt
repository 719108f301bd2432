package com.quavetia.plugin.media.codec.decoder

/**
 * Stops one codec, then pauses the audio tracks for the same index.
 */
private class CodecStopAction(private val player: CompositeMediaPlayer) : (ClipSettings, Int?) -> Unit {
    override fun invoke(codec: ClipSettings, index: Int?) {
        // VideoDecoder2 stops through stopPlayback; other codecs use stop(true).
        if(codec is VideoDecoder2){
            codec.stopPlayback()
        }else codec.stop(true)
        // Runs after the codec stops; a null index is passed through unchanged.
        player.pauseAudioTracks(index)
    }

}
