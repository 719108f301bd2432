/*
 * Builds a flow whose collection first lets a prelude block emit through a SafeCollector built
 * from the collecting coroutine's context. It then streams origin into the caller's own collector.
 * throwFailure rethrows the stored error when the collector is a ThrowingCollector.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Runs [removed] on a safe collector first, then collects [origin] into the same collector.
public fun <T> wrapFlow(
    origin: Flow<T>,
    removed: suspend FlowCollector<T>.() -> Unit
): Flow<T> {
    return object : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            val safeCollector =
                SafeCollector(
                    collector,
                    coroutineContext,
                )
            try {
                safeCollector.removed()
            } finally {
                // Runs in finally, so the safe collector is released even if the prelude throws.
                // In that case origin is never collected.
                safeCollector.releaseIntercepted()
            }
            origin.collect(collector)
        }
    }
}

public fun FlowCollector<*>.throwFailure(): Unit {
    if (this is ThrowingCollector) throw error
}
