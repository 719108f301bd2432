package unnamed

import kotlin.coroutines.coroutineContext

class SafeFlowCollector<T>(
    private val delegate: ValueConsumer<T>,
    private val block: suspend (ValueConsumer<T>) -> Unit
) : ValueConsumer<T> {

    /**
     * Emits straight to delegate, bypassing the SafeCollector wrapper.
     */
    public override suspend fun consume(value: T) = delegate.consume(value)

    suspend fun collectSafely() {
        val safe = SafeCollector(delegate, coroutineContext)
        try {
            block(safe)
        } finally {
            // Runs even when block throws, so the wrapper is always released.
            safe.releaseIntercepted()
        }

        // a nested collector of the same kind runs its own block too
        if (delegate !is SafeFlowCollector<T>) return
        delegate.collectSafely()
    }

}
