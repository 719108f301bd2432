/*
 * Hands one fixed video loader display to whichever loader dialog it is called with.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDisplay

/**
 * Attaches display to dialog
 */
class DisplayAttacher(
    private val display: VideoLoaderDisplay
) : (VideoLoaderDialog) -> Unit {
    override fun invoke(dialog: VideoLoaderDialog) {
        // Each call attaches the same display instance.
        dialog.setDisplay(display)
    }
}
