/*
 * A coroutine that passes each exception it handles to handleCoroutineException with its own
 * context and reports it as handled.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal open class ExceptionHandlingJob(parentContext: CoroutineContext, active: Boolean) : ContextCoroutine<Unit>(parentContext, true, active) {
    override fun handleException(e: Throwable): Boolean {
        handleCoroutineException(context, e)
        return true
    }
}
