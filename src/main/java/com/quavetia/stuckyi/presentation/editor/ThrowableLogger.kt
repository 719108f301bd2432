/*
 * Error handler that prints the throwable's stack trace and does nothing else.
 */
package com.quavetia.stuckyi.presentation.editor

object ThrowableLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
