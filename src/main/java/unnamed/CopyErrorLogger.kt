/*
 * Error handler for copy clicks that prints the throwable's stack trace.
 */
package unnamed

val CopyErrorLogger = { t: Throwable -> t.printStackTrace() }
