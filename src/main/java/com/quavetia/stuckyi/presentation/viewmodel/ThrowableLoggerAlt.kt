/*
 * Error handler that prints the throwable's stack trace and does nothing else.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal object ThrowableLoggerAlt : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
