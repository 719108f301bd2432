package unnamed

/**
 * Error handler for the remove pipeline; it prints the stack trace.
 */
val ErrorLoggerB = { t: Throwable -> t.printStackTrace() }
