package unnamed

/**
 * 带异常链的异常
 */
class ChainedException(
    message: String,
    cause: Exception? = null
) : Exception(message, cause)
