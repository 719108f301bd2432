package unnamed

import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.CoroutineContext

/**
 * Since Key is the companion, context[CoroutineExceptionHandler] finds the handler installed in a
 * context.
 */
interface CoroutineExceptionHandler : CoroutineContext.Element {
    /**
     * Key for [CoroutineExceptionHandler] instance in the coroutine context.
     */
    companion object Key : CoroutineContext.Key<CoroutineExceptionHandler>

    /**
     * Handles an exception thrown in the given [context].
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun handleException(context: CoroutineContext, exception: Throwable)
}
