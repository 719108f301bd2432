/*
 * Builds a flow whose values come from running a stored producer block against the channel scope
 * the base class supplies for each collection. The context, capacity and overflow policy go
 * straight to that base.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.AbstractFlow

internal open class BlockFlow2<T>(
    private val block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow,
) : AbstractFlow<T>(context, capacity, onBufferOverflow) {
    override fun toString(): String = "block[$block] -> ${super.toString()}"
    /**
     * Each collection runs the block once, with the given scope as its receiver.
     */
    override suspend fun collectValues(scope: ProducerScope<T>) {
        scope.block()
    }

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow,
    ): AbstractFlow<T> = throw AbstractMethodError()
}
