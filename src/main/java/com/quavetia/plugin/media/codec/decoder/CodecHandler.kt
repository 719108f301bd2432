package com.quavetia.plugin.media.codec.decoder

/**
 * Function2 Lambda: 编解码器处理
 *
 * 释放编解码器并暂停音轨。
 *
 * Lambda签名：(ClipSettings, Boolean) -> Unit
 *
 * @param mediaCodecPlayer MediaCodecPlayer 实例，用于访问播放器状态（外部类引用）
 */
internal class CodecHandler(
    private val mediaCodecPlayer: MediaCodecPlayer
) : Function2<ClipSettings, Boolean, Unit> {
    override fun invoke(p1: ClipSettings, p2: Boolean) {
        // Only a VideoDecoder2 is actually released; other clips are just marked released.
        if (p1 is VideoDecoder2) p1.release() else p1.isReleased = true
        var exp = p2
        with(mediaCodecPlayer) {
            // true pauses all audio; false pauses only the track at this clip's order.
            if (exp) pauseAllAudio() else pauseAudioTrack(p1.order)
        }
    }
}
