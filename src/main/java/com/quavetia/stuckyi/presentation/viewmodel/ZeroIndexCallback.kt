/*
 * Runs the optional callback only for the wrapper created with index 0.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal class ZeroIndexCallback(
    private val index: Int,
    private val callback: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        if (index == 0) callback?.invoke()
    }
}
