package unnamed

import kotlin.coroutines.coroutineContext

abstract class SafeCollectFlow<T> : qy5<T> {
    final override suspend fun a(collector: ry5<T>) {
        val safeCollector = n06<T>(collector, coroutineContext)
        try {
            doCollect(safeCollector)
        } finally {
            // Runs even when doCollect throws, so the wrapper is always released.
            safeCollector.releaseIntercepted()
        }
    }

    public abstract suspend fun doCollect(collector: ry5<T>)
}
