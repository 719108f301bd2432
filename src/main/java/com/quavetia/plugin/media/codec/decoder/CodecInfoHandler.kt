/*
 * Looks up the media info for the given hash in the player's pipInfoAdapter, applies it to the
 * clip and then flushes the clip. If the adapter is null or has no entry for the hash, it does
 * nothing.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * Function2 Lambda: 编解码器信息处理
 *
 * 从pipInfoAdapter获取媒体信息并应用到编解码器。
 *
 * Lambda签名：(ClipSettings, Int) -> Unit
 *
 * @param mediaCodecPlayer CompositeMediaPlayer 实例，用于访问播放器状态（外部类引用）
 */
internal class CodecInfoHandler(
    private val mediaCodecPlayer: CompositeMediaPlayer
) : Function2<ClipSettings, Int, Unit> {
    override fun invoke(p1: ClipSettings, p2: Int) {
        val get: MediaPlayInfo? = mediaCodecPlayer.pipInfoAdapter?.findByHash(p2)
        get?.let {
            with(mediaCodecPlayer) {
                p1.applyMediaInfo(get)
            }
            p1.flush2()
        }
    }
}
