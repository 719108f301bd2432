package unnamed

/**
 * Thrown by Validator.validate when it fails.
 */
class ValidationException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
