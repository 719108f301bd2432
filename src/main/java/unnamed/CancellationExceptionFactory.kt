/*
 * Builds a CancellationException with the given message and attaches cause through initCause.
 */
package unnamed

import java.util.concurrent.CancellationException

fun toCancellationException(
    message: String?,
    cause: Throwable?,
): CancellationException {
    return CancellationException(message).apply {
        initCause(cause)
    }
}
