/*
 * Yields the caller to its dispatcher: without a c16 continuation it returns at once, and when the
 * dispatcher needs dispatch it redispatches and suspends.
 */
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun yieldNow() {
    return suspendCoroutineUninterceptedOrReturn sc@{ cont ->
        iw5.h(cont.context)
        val context = cont.context
        val coroutine = cont.intercepted() as? c16 ?: return@sc Unit
        if (coroutine.dispatcher.needsDispatch(context)) {
            coroutine.dispatchWith(context, Unit)
        } else {
            // The added element reports through handled whether the dispatch took place, which
            // picks between suspending and returning Unit.
            val state = FlagContextElement()
            val yieldContext = context + state
            coroutine.dispatchWith(yieldContext, Unit)
            if (state.handled) return@sc if (ContinuationDispatch.suspendsOnYield(coroutine)) COROUTINE_SUSPENDED else Unit
        }
        return@sc COROUTINE_SUSPENDED
    }
}
