/*
 * Dispatcher whose isDispatchNeeded is always false, so resumed work is not handed off by
 * dispatch.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * unconfined dispatcher
 */
object UnconfinedDispatcher : CoroutineDispatcher() {

    /**
     * Only records the request by setting the flag on FlagContextElement and never runs the
     * runnable; without that element it throws.
     */
    override fun dispatch(context: CoroutineContext, runnable: Runnable) {
        val flagContext =
            context[FlagContextElement.Key] ?: throw UnsupportedOperationException(
                "Dispatchers.Unconfined.dispatch function can only be used by the yield function. " +
                "If you wrap Unconfined dispatcher in your code, make sure you properly delegate " +
                "isDispatchNeeded and dispatch calls.")
        flagContext.flag = true
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = false

    override fun toString(): String = "Dispatchers.Unconfined"

}
