/*
 * Both overrides pass the block to the same call, differing only in the final flag.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object HandlerDispatcher : nu5() {
    override fun i0(context: CoroutineContext, block: Runnable) {
        t26.m.m0(block, c36.g, true)
    }

    override fun w(context: CoroutineContext, block: Runnable) {
        t26.m.m0(block, c36.g, false)
    }
}
