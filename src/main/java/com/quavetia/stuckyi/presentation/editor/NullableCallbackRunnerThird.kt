package com.quavetia.stuckyi.presentation.editor

/**
 * Runs a callback if not null (third instance)
 */
class NullableCallbackRunnerThird(
    private val callback: (() -> Unit)?
) : () -> Unit {
    /**
     * A null callback makes this a no-op, not an error.
     */
    override fun invoke() {
        callback?.invoke()
    }
}
