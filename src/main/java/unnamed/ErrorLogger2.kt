package unnamed

/**
 * Error handler for the copy pipeline; it prints the stack trace.
 */
val ErrorLogger2 = { t: Throwable -> t.printStackTrace() }
