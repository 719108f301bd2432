package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * Checks if resolution is blank
 */
object BlankResolutionFilter : (MediaPlayInfo) -> Boolean {
    /**
     * True for an empty or whitespace-only resolution string.
     */
    override fun invoke(item: MediaPlayInfo): Boolean = item.videoResolution.isBlank
}
