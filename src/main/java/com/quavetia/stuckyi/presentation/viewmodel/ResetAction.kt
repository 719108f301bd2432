/*
 * Clears the transition frame provider and always returns true to the caller.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal class ResetAction(private val viewModel: EditorViewModel2) : () -> Boolean {
    override fun invoke(): Boolean {
        viewModel.transitionFrameProvider.clear()
        return true
    }

}
