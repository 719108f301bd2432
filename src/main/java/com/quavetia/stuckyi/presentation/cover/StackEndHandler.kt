/*
 * When an event stack ends, shows its menu by calling showMenu with the boolean flag fixed to true
 * and forwards the end callback.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.stuckyi.stack.EventStack

class StackEndHandler(private val fragment: CoverFragment) : (EventStack, () -> Unit) -> Unit {
    override fun invoke(stack: EventStack, onEnd: () -> Unit) {
        fragment.showMenu(stack, true, onEnd)
    }
}
