/*
 * A shared no-op handle: dispose does nothing, there is no parent, and child cancellations are
 * always declined.
 */
package unnamed

import kotlinx.coroutines.Job

public object NonDisposableHandle : ResourceDisposable, ParentJob {
    override fun dispose() {}

    override val parent: Job? get() = null

    override fun childCancelled(cause: Throwable): Boolean = false

    override fun toString(): String = "NonDisposableHandle"
}
