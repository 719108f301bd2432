/*
 * Suspends the caller for the given milliseconds through a cancellable continuation, asking the
 * Delayer found in the coroutine context, or the default one, to resume it later.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun awaitDelay(timeMillis: Long) {
    if (timeMillis <= 0) return // don't delay
    return suspendCoroutineUninterceptedOrReturn { continuation ->
        val cont = CancellableContinuation2(continuation.intercepted(), 1)
        cont.initCancellability()
        if (timeMillis < Long.MAX_VALUE) {
            getDelay(cont.context).delay(timeMillis, cont)
        }
        cont.getResult()
    }
}

/**
 * Falls back to getDefaultDelay when the context's interceptor is missing or is not a Delayer.
 */
fun getDelay(context: CoroutineContext): Delayer =
    context[ContinuationInterceptor] as? Delayer ?: getDefaultDelay()
