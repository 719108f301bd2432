/*
 * Frame queue that forwards each lookup directly to the view model's media repository. Because
 * nothing is cached here, listing and the hash, order and time lookups always reflect the
 * repository's current state.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import unnamed.MediaPlaylist

class PlayInfoListAdapter(
    private val viewModel: EditorViewModel2
) : MediaPlaylist.FrameQueue<MediaPlayInfo>() {
    override fun getItems(): List<MediaPlayInfo> = viewModel.mediaRepository.getMediaPlayInfos()
    override fun findByHash(hash: Int): MediaPlayInfo? = viewModel.mediaRepository.getMediaPlayInfoByHash(hash)
    override fun findByOrder(index: Int): MediaPlayInfo? = viewModel.mediaRepository.findMediaPlayInfoByOrder(index)
    override fun findAtTime(time: Long): MediaPlayInfo? = viewModel.mediaRepository.findMediaPlayInfoAtTime(time)
}
