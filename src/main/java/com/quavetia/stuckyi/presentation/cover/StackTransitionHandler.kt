/*
 * Passes a stack transition to the fragment's showMenu, handing over the stack, the usePopAnim
 * flag and the end callback.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.stuckyi.stack.EventStack

class StackTransitionHandler(private val fragment: CoverFragment) : (EventStack, Boolean, Boolean, () -> Unit) -> Unit {
    override fun invoke(stack: EventStack, isPresent: Boolean, usePopAnim: Boolean, onEnd: () -> Unit) {
        fragment.showMenu(stack, usePopAnim, onEnd)
    }
}
