/*
 * Wraps a ValueConsumer for a coroutine context and runs a suspend block in the calling thread,
 * unintercepted. The block runs between updateThreadContext and restoreThreadContext, and its
 * continuation is wrapped in a ContextualContinuation.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun <T> ValueConsumer<T>.intercepted(context: CoroutineContext) =
    interceptContinuation(this, context)

/**
 * Runs [block] with [value] in the current thread while the thread context of [context] is applied.
 */
suspend fun <T, V> callUndispatched(
    context: CoroutineContext,
    value: V,
    contextElements: Any? = threadContextElements(context),
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
    val oldValue = updateThreadContext(context, contextElements)
    try {
        // This returns the block's result at once, or COROUTINE_SUSPENDED if it suspends. The
        // finally restores the old thread context on every path, including exceptions.
        block.startCoroutineUninterceptedOrReturn(value, ContextualContinuation(continuation, context))
    } finally {
        restoreThreadContext(context, oldValue)
    }
}

private fun <T> interceptContinuation(collector: ValueConsumer<T>, context: CoroutineContext): ValueConsumer<T> = when {
    // Consumers of these two types are returned unchanged. Any other consumer is wrapped in a
    // SafeCollector bound to the context.
    collector is FlowCollectorAdapter<*> || collector is NoOpCollector -> collector
    else -> SafeCollector(
        collector,
        context
    )
}
