package unnamed

/**
 * Thrown by TimedWaiter.awaitFrame when it fails.
 */
class WaitException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
