/*
 * Declares one hook taking a millisecond delay and a cancellable continuation.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation

interface Delay {
    fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<in Unit>)
}
