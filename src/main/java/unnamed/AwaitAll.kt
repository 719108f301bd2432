/*
 * Suspends until every given DeferredJob finishes and returns their results as a list, returning
 * an empty list at once when none are given.
 */
package unnamed

suspend fun <T> Collection<DeferredJob<out T>>.awaitAll(): List<T> = when (size) {
    0 -> {
        emptyList()
    }

    else -> {
        AwaitAllImpl(toTypedArray()).await()
    }
}

suspend fun <T> awaitAll(vararg deferreds: DeferredJob<out T>): List<T> =
    if (deferreds.isEmpty()) {
        emptyList()
    } else {
        AwaitAllImpl(deferreds).await()
    }
