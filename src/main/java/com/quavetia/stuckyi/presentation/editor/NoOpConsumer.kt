/*
 * Accepts a video loader dialog and does nothing with it.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog

object NoOpConsumer : (VideoLoaderDialog) -> Unit {
    override fun invoke(it: VideoLoaderDialog) {}
}
