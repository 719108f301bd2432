/*
 * Runs the wrapped callback when invoked; a null callback makes invocation do nothing.
 */
package com.quavetia.stuckyi.presentation.editor

class OptionalCallbackRunner(
    private val callback: (() -> Unit)?,
) : (() -> Unit) {
    override fun invoke() { callback?.invoke() }
}
