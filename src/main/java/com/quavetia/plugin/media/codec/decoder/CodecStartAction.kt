/*
 * Looks up media info by hash index and, only when found, applies it to the codec before calling
 * flush2.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.model.MediaPlayInfo

private class CodecStartAction(private val player: CompositeMediaPlayer) : (ClipSettings, Int) -> Unit {
    override fun invoke(codec: ClipSettings, index: Int) {
        player.mediaInfoAdapter.findByHash(index)?.run {
            with(player) { codec.applyMediaInfo(this@run) }
            codec.flush2()
        }
    }
}
