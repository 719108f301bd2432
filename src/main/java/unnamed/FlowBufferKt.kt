/*
 * Adds buffer, conflate and flowOn to Flow. Both buffer and flowOn validate their arguments, then
 * call a on a receiver that is a j06 or otherwise wrap the receiver in b06. conflate is buffer
 * with the CONFLATED size.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow

// -2 is BUFFERED, -1 is CONFLATED
public fun <T> Flow<out T>.buffer(
    bufferSize: Int = -2,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
): Flow<T> {
    // Any other negative size, such as -3, throws IllegalArgumentException here.
    require(bufferSize >= 0 || bufferSize == -2 || bufferSize == -1) {
        "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $bufferSize"
    }
    // buffer(-1, DROP_LATEST) fails here, because conflation already fixes its own overflow
    // policy.
    require(bufferSize != -1 || onBufferOverflow == BufferOverflow.SUSPEND) {
        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
    }
    // desugar CONFLATED capacity to capacity = 0, onBufferOverflow=DROP_OLDEST
    val capacity: Int
    val onBufferOverflowStrategy: BufferOverflow
    // Example: buffer(-1) yields capacity 0 with DROP_OLDEST, while buffer(-2) and buffer(8) pass
    // size and policy through unchanged.
    when (bufferSize) {
        -1 -> {
            capacity = 0
            onBufferOverflowStrategy = BufferOverflow.DROP_OLDEST
        }
        else -> {
            capacity = bufferSize
            onBufferOverflowStrategy = onBufferOverflow
        }
    }
    // create a flow
    return if (this is j06) {
        a(capacity = capacity, onBufferOverflow = onBufferOverflowStrategy)
    } else {
        b06(this, capacity = capacity, onBufferOverflow = onBufferOverflowStrategy)
    }
}

public fun <T> Flow<T>.conflate(): Flow<T> =
    buffer(-1)

public fun <T> Flow<T>.flowOn(context: CoroutineContext): Flow<T> {
    checkFlowContext(context)
    return when {
        // An empty context changes nothing, so the same flow instance is returned without
        // wrapping.
        context == EmptyCoroutineContext -> this
        this is j06 -> a(context = context)
        else -> b06(this, context = context)
    }
}

private fun checkFlowContext(context: CoroutineContext) {
    require(context[ew5.f] == null) { "Flow context cannot contain job in it. Had $context" }
}
