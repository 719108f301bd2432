/*
 * Error handler that prints each received throwable's stack trace and otherwise ignores it.
 */
package com.quavetia.stuckyi.presentation.editor

object ErrorPrinter2 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) { it.printStackTrace() }
}
