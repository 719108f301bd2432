package com.quavetia.stuckyi.presentation.editor

/**
 * Prints error stack trace
 */
object ErrorPrinter : (Throwable) -> Unit {
    /**
     * Only prints the stack trace; the error is neither rethrown nor passed on.
     */
    override fun invoke(error: Throwable) = error.printStackTrace()
}
