/*
 * Error handler for remove clicks that prints the throwable's stack trace.
 */
package unnamed

val RemoveErrorLogger = { t: Throwable -> t.printStackTrace() }
