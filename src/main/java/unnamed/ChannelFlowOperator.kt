package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow

/**
 * Operator that passes the values of the upstream flow on to the collector unchanged.
 */
class ChannelFlowOperator<T>(
    flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -3,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowBase<T, T>(flow, context, capacity, onBufferOverflow) {
    /**
     * Creates a copy of this operator with the given context, capacity and overflow policy.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> =
        ChannelFlowOperator(flow, context, capacity, onBufferOverflow)

    /**
     * Collects the upstream flow directly into the given collector.
     */
    override suspend fun collectUpstream(collector: ValueConsumer<T>) =
        flow.collect(collector)
}
