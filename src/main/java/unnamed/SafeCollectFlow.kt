/*
 * Base flow whose collect wraps the collector with the caller's coroutine context and hands that
 * wrapper to the subclass's doCollect.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

abstract class SafeCollectFlow<T> : Flow<T> {
    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = n06<T>(collector, coroutineContext)
        try {
            doCollect(safeCollector)
        } finally {
            // Runs whether doCollect returns or throws.
            safeCollector.releaseIntercepted()
        }
    }

    public abstract suspend fun doCollect(collector: FlowCollector<T>)
}
