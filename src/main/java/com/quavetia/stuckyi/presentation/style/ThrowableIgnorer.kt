/*
 * Error handler that discards every throwable it receives without logging.
 */
package com.quavetia.stuckyi.presentation.style

object ThrowableIgnorer : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // ignore
    }
}
