/*
 * Wraps a given coroutine context in a holder whose text form shows that context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal class ContextScope(context: CoroutineContext) : CoroutineContextHolder {
    override val coroutineContext: CoroutineContext = context
    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
