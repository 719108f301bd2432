/*
 * Builds coroutines: async returns a DeferredJob and launch returns a Job. Both merge the scope's
 * context with the given one, pick a lazy or an eager coroutine from start, and then start the
 * block on it. withContext runs a block in the caller's context merged with another one. It takes
 * one of three paths depending on whether the merged context or its interceptor differs from the
 * caller's.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

public fun <T> async(
    scope: CoroutineContextHolder,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineContextHolder.() -> T
): DeferredJob<T> {
    val newContext: CoroutineContext = newCoroutineContext(scope, context)
    // A lazy start builds a coroutine that keeps the block to run later; otherwise an eager
    // DeferredAwaitable is started at once.
    val coroutine: DeferredAwaitable<T> = if (start.isLazy) LazyDeferredCoroutine(newContext, block) else DeferredAwaitable(newContext, true)
    coroutine.startCoroutine(start, coroutine, block)
    return coroutine
}

public fun launch(
    scope: CoroutineContextHolder,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineContextHolder.() -> Unit
): Job {
    val newContext: CoroutineContext = newCoroutineContext(scope, context)
    // Same lazy-or-eager choice as async, with no result value.
    val coroutine: ContextCoroutine = if (start.isLazy) BlockCoroutine(newContext, block) else ExceptionHandlingJob(newContext, true)
    coroutine.startCoroutine(start, coroutine, block)
    return coroutine
}

public suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineContextHolder.() -> T): T {
    // The lambda's value becomes the call's result: a plain value returns at once, while
    // COROUTINE_SUSPENDED suspends the caller until the coroutine resumes uCont.
    return suspendCoroutineUninterceptedOrReturn { uCont: Continuation<T> ->
        val oldContext: CoroutineContext = uCont.context
        val newContext: CoroutineContext = oldContext.foldCopies(context)
        // Checks cancellation before any path starts the block.
        newContext.ensureActive()

        if (newContext === oldContext) {
            // Same context: run the block directly in the caller's context
            val coroutine = Continuation2(newContext, uCont)
            CoroutineStarter.runUndispatched(coroutine, coroutine, block)
        } else if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            // Same interceptor: run undispatched with the new thread context installed
            val c: ThreadLocalCoroutine<T> = ThreadLocalCoroutine(newContext, uCont)
            // Installs the new context's thread-local values and keeps the old ones, which the
            // finally block puts back even if the block throws.
            val oldValue = updateContext(newContext, null)

            try {
                CoroutineStarter.runUndispatched(c, c, block)
            } finally {
                restoreThreadContext(newContext, oldValue)
            }
        } else {
            // Different interceptor: dispatch the block and return its result or suspend
            val coroutine: BlockingCoroutine<T> = BlockingCoroutine(newContext, uCont)
            block.startCancellable(coroutine, coroutine)
            coroutine.joinBlocking()
        }
    }
}
