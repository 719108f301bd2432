/*
 * Callback that does nothing when invoked, for places that require a () -> Unit.
 */
package com.quavetia.stuckyi.presentation.editor

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
