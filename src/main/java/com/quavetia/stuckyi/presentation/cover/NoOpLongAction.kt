/*
 * Callback that accepts a Long value and ignores it.
 */
package com.quavetia.stuckyi.presentation.cover

internal object NoOpLongAction : (Long) -> Unit {
    override fun invoke(value: Long) {}
}
