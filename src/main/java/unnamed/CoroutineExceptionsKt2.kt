/*
 * Routes an uncaught coroutine exception to the context's CoroutineExceptionHandler if there is
 * one, and otherwise to reportUncaughtException. If the handler itself throws, both throwables are
 * reported together.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public fun CoroutineContext.handleCoroutineException(e: Throwable) {
    try {
        val handler: CoroutineExceptionHandler? = get(CoroutineExceptionHandler.Key)
        if (handler != null) {
            handler.handleException(this, e)
            return
        }
    } catch(t: Throwable) {
        reportUncaughtException(this, e.combineExceptions(t))
        return
    }
    reportUncaughtException(this, e)
}

public fun Throwable.combineExceptions(e: Throwable): Throwable {
    // When the handler rethrows the same exception, it is reported as it is instead of wrapped.
    if (this === e) return this
    val error: RuntimeException = RuntimeException("Exception while trying to handle coroutine exception", e)
    error.addSuppressed(this)
    return error
}
