/*
 * Declares the contract for a holder of a coroutine Continuation<R>: completion checks, claiming,
 * failing with an error, atomic operations and handle registration.
 */
package unnamed

import kotlin.coroutines.Continuation

interface ContinuationHolder<R> {
    fun isCompleted(): Boolean

    fun claimWith(operation: LinkedNode.PrepareOperation): Any?

    fun tryClaim(): Boolean

    fun getContinuation(): Continuation<R>

    fun completeWithError(error: Throwable)

    fun performAtomic(operation: AtomicOperation): Any?

    fun registerHandle(handle: CompletionHandle)
}
