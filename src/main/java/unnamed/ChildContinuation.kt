/*
 * Bridges a job node to a listener: cancellation cancels the listener with the node's job, which
 * also acts as its parent.
 */
package unnamed

import kotlinx.coroutines.Job

class ChildContinuation(
    @JvmField val continuation: InternalListener
) : CancellingNode(), ParentJob {
    override fun handleCancellation(e: Throwable) {
        continuation.cancelWithParent(job)
    }

    override val parent: Job? get() = job
    override fun childCancelled(cause: Throwable): Boolean = job.onChildCancelled(cause)
}
