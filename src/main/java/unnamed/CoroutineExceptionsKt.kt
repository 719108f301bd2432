/*
 * Reports an uncaught coroutine exception to each handler obtained from
 * StatisticsTracker.handlerIterator(), then passes it to the current thread's uncaught-exception
 * handler, with a CoroutineStackTrace for the context added as a suppressed exception.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

private val handlers = StatisticsTracker.handlerIterator().asSequence().toList()

internal fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    for (handler in handlers) {
        try {
            handler.handleException(context, exception)
        } catch (t: Throwable) {
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, exception.combineSuppressedExceptions(t))
        }
    }
    // use thread's handler
    val currentThread = Thread.currentThread()
    try {
        exception.addSuppressed(CoroutineStackTrace(context))
    } catch (th: Throwable) {
        // a failure to attach the context is ignored
    }
    currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, exception)
}
