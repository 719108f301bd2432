package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.PipTrim
import unnamed.MediaPlaylist

/**
 * Frame queue over picture-in-picture trims only; every call rescans all the project's trims, so results
 * follow the current track state.
 */
class PipPlayInfoProvider(
    private val viewModel: EditorViewModel2
) : MediaPlaylist.FrameQueue<MediaPlayInfo>() {
    /**
     * Order follows the project's trim order, not start time; only findByOrder sorts.
     */
    override fun getItems(): List<MediaPlayInfo> =
        viewModel.getTrims()
            .filterIsInstance<PipTrim>()
            .toList()
            .map { it.source.mediaPlayInfo }

    /**
     * If several trims share one info hash, the first in trim order is returned; null if none
     * match.
     */
    override fun findByHash(hash: Int): MediaPlayInfo? =
        viewModel.getTrims()
            .filterIsInstance<PipTrim>()
            .toList()
            .filter { it.source.mediaPlayInfo.hash == hash }
            .firstOrNull()?.source?.mediaPlayInfo

    // Picture-in-picture items ordered by their start time in the timeline.
    override fun findByOrder(index: Int): MediaPlayInfo? =
        viewModel.getTrims()
            .filterIsInstance<PipTrim>()
            .toList()
            .sortedWith(StartTimeComparator())
            .let { sorted -> if (index < sorted.size) sorted[index].source.mediaPlayInfo else null }

    /**
     * If PiP trims overlap at the given time, the first in trim order wins; null if none covers
     * it.
     */
    override fun findAtTime(time: Long): MediaPlayInfo? =
        viewModel.getTrims()
            .filterIsInstance<PipTrim>()
            .toList()
            .filter { it.anchor.contains(time) }
            .getOrNull(0)?.source?.mediaPlayInfo
}
