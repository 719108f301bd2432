/*
 * Coroutine-backed deferred value that can be read directly once complete, awaited by suspending,
 * or bound as a select clause. Each entry point delegates to a base helper and casts the stored
 * result to T.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal open class DeferredAwaitable<T>(parentContext: CoroutineContext, active: Boolean) :
    ContextCoroutine<T>(parentContext, initParentJob = true, active = active),
        DeferredJob<T>, SelectableClause<T> {

    override fun getCompleted(): T = completedOrThrow() as T

    override suspend fun await(): T {
		return awaitInternal() as T
	}
	
    override fun <R> bind(continuationHolder: ContinuationHolder<in R>, block: suspend (T) -> R) {
        runSuspendBinder(continuationHolder, block)
    }
}
