/*
 * Error handler that prints the throwable's stack trace to standard error.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal val StackTracePrinter: (Throwable) -> Unit = { it.printStackTrace() }
