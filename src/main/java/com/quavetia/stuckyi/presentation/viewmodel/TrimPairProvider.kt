package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.codec.decoder.CompositeMediaPlayer
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.stuckyi.media.model.PipTrim

/**
 * Exposes picture-in-picture trims as anchor and play-info pairs, rebuilt from the project's trims
 * on every call.
 */
class TrimPairProvider(
    private val viewModel: EditorViewModel2
) : CompositeMediaPlayer.AnchorSource {
    private fun pipTrims(): List<PipTrim> = viewModel.getTrims()
        .filterIsInstance<PipTrim>()

    override fun getAnchors(): List<Pair<Anchor, MediaPlayInfo>> = pipTrims()
        .map { it.anchor to it.source.mediaPlayInfo }

    /**
     * First trim whose play info hash matches wins; null when none does.
     */
    override fun getAnchorInfo(mediaPlayInfoHash: Int): Pair<Anchor, MediaPlayInfo>? {
        val trim = pipTrims().firstOrNull { it.source.mediaPlayInfo.hash == mediaPlayInfoHash } ?: return null
        return trim.anchor to trim.source.mediaPlayInfo
    }

    override fun getAnchorsAt(worldTime: Long): List<Pair<Anchor, MediaPlayInfo>> = pipTrims()
        .filter { it.anchor.contains(worldTime) }
        .map { it.anchor to it.source.mediaPlayInfo }

    /**
     * Matches on source.infoHash, not mediaPlayInfo.hash. E.g. world 5_000_000, play start
     * 1_000_000, speed 2 gives 2_000_000 past the anchor start.
     */
    override fun getTimeOf(infoHash: Int, worldTime: Long): Long? {
        val trim = pipTrims().firstOrNull { it.source.infoHash == infoHash } ?: return null
        // Offset from the media's play start, scaled by its speed, placed after the anchor's start in the world.
        val infoTime = ((worldTime - trim.source.mediaPlayInfo.playStartTimeUs) / trim.source.mediaPlayInfo.speed).toLong()
        return trim.anchor.startPresentationTimeUsInWorld + infoTime
    }
}
