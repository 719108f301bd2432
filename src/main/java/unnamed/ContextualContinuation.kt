/*
 * Wraps a continuation so that it runs under a replacement context, while resumption is forwarded
 * unchanged to the wrapped continuation.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

private class ContextualContinuation<T>(
    uCont: Continuation<T>,
    override val context: CoroutineContext
) : Continuation<T> by uCont, CoroutineStackFrame {
    /**
     * Null when the wrapped continuation is not a stack frame, which ends the caller chain here.
     */
    private val delegate = uCont as? CoroutineStackFrame

    override fun getCallerFrame(): CoroutineStackFrame? = delegate
    override fun getStackTraceElement(): StackTraceElement? = null
}
