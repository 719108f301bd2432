/*
 * Helpers that drain an AsyncStream to completion, either discarding its values or running an
 * action on each one.
 */
package unnamed

fun <T> AsyncStream<T>.launchCollect(parent: CoroutineContextHolder) = parent.launchJob {
    awaitCompletion()
}

suspend fun <T> AsyncStream<T>.collectWith(action: suspend (value: T) -> Unit) =
    mapEach(action).withCapacity(0).awaitCompletion()

suspend fun AsyncStream<*>.awaitCompletion() = collect(NoOpCollector)
