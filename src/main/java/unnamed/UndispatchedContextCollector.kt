package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * A [ValueConsumer] that wraps a given consumer and runs all invocations of the underlying
 * [ValueConsumer.consume] through [callUndispatched] in the given [context].
 */
internal class UndispatchedContextCollector<T>(
    consumer: ValueConsumer<in T>,
    private val context: CoroutineContext,
) : ValueConsumer<T> {

    /**
     * Computed once per collector and reused for every consumed value.
     */
    private val threadState = threadContextState(context)
    private val collectBlock: suspend (T) -> Unit = consumer::consume

    override suspend fun consume(value: T) {
        callUndispatched(
            context,
            value,
            threadState,
            collectBlock
        )
    }
}
