package com.quavetia.plugin.media.codec.decoder

/**
 * Function2 Lambda: 编解码器处理
 *
 * 释放编解码器并暂停音轨。
 *
 * Lambda签名：(ClipSettings, Boolean) -> Unit
 *
 * @param mediaCodecPlayer CompositeMediaPlayer 实例，用于访问播放器状态（外部类引用）
 */
internal class CodecHandler(
    private val mediaCodecPlayer: CompositeMediaPlayer
) : Function2<ClipSettings, Boolean, Unit> {
    override fun invoke(p1: ClipSettings, p2: Boolean) {
        // Only a VideoDecoder2 holds a codec to release.
        if (p1 is VideoDecoder2) p1.clearResource()
        var exp = p2
        with(mediaCodecPlayer) {
            // true pauses all audio; false pauses only the track at this clip's order.
            if (exp) pauseAllAudio() else pauseAudioTrack(p1.getOrder())
        }
    }
}
