/*
 * Runs the wrapped callback if there is one, and does nothing when it is null.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal class NullableCallbackRunner(private val callback: (() -> Unit)?) : () -> Unit {
    override fun invoke() = callback?.invoke() ?: Unit

}
