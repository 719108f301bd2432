package com.quavetia.stuckyi.presentation.editor

import unnamed.ProgressDialogFragment
import unnamed.ProgressDisplay

/**
 * Binds the same ProgressDisplay to every progress dialog it is given.
 */
class DisplayApplier(private val display: ProgressDisplay) : (ProgressDialogFragment) -> Unit {
    override fun invoke(it: ProgressDialogFragment) {
        it.bind(display)
    }
}
