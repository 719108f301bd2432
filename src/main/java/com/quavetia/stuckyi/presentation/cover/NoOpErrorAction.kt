/*
 * Error callback that ignores the error it is given.
 */
package com.quavetia.stuckyi.presentation.cover

internal object NoOpErrorAction : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
