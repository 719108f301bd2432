package com.quavetia.stuckyi.presentation.editor

import unnamed.DisplayInfo
import unnamed.DisplayTarget

/**
 * Binds the same DisplayInfo to every target it is given.
 */
class DisplayApplier(private val display: DisplayInfo) : (DisplayTarget) -> Unit {
    override fun invoke(it: DisplayTarget) {
        it.bind(display)
    }
}
