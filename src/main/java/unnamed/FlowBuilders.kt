/*
 * Flow2 builder extensions: transformFlow emits the mapper's result once per upstream value
 * through transform, and createChannelFlow wraps the upstream with a per-value transformer in
 * ChannelFlowTransform.
 */
package unnamed

private val defaultConcurrency = getIntValue("kotlinx.coroutines.flow.defaultConcurrency", 16, 1, Int.MAX_VALUE)

fun <T, R> Flow2<T>.transformFlow(@BuilderInference mapper: suspend (value: T) -> R): Flow2<R> = transform { value ->

    return@transform emit(mapper(value))
}

public fun <T, R> Flow2<T>.createChannelFlow(
    @BuilderInference transformer: suspend ValueConsumer<R>.(value: T) -> Unit
): Flow2<R> = ChannelFlowTransform(transformer, this)
