package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.codec.common.DecodedFrame
import unnamed.MediaPlaylist

class PlayerFrameListener(
    private val viewModel: EditorViewModel2
) : MediaPlaylist.PlaybackListener {

    /**
     * Prepare and play events are ignored.
     */
    override fun onPrepare(duration: Int, endPts: Long) {
    }

    override fun onPlay(count: Int) {
    }

    override fun onProgress(progress: Int) {
        viewModel.trimManager.updateProgress(progress)
    }

    /**
     * YUV data is stored for every frame, but the trims are drawn again only for rendered
     * frames.
     */
    override fun onFrame(yuvData: DecodedFrame, render: Boolean) {
        viewModel.trimManager.updateYuvData(yuvData)
        if (render) {
            viewModel.requestRefresh.onNext(Unit)
        }
    }
}
