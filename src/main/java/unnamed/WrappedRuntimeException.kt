/*
 * Unchecked exception carrying a message together with the causing Throwable.
 */
package unnamed

class WrappedRuntimeException(msg: String, cause: Throwable) : RuntimeException(msg, cause)
