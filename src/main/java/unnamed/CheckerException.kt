package unnamed

/**
 * Thrown by Checker.isValid when it fails.
 */
class CheckerException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
