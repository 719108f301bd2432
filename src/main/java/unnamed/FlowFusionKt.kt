/*
 * Holds marker symbols, a builder for state holders, and the buffer-fusion rule for read-only
 * states.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow

internal val NONE = BracketedSymbol("NONE")

internal val PENDING = BracketedSymbol("PENDING")

public fun <T : Any> stateOf(value: T?): ValueState<T>
    = StateFlowImpl((value ?: NullSentinel) as T)

internal fun <T> ReadOnlyState<T>.fuseSource(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow2<T> {
    if (assertionsEnabled && capacity == -1) throw AssertionError()
    // Capacity 0, 1 or -2 combined with DROP_OLDEST returns the state unchanged; capacity 64, for
    // example, is wrapped by buffered.
    if ((capacity in 0 until 2) || capacity == -2) {
        if (onBufferOverflow === BufferOverflow.DROP_OLDEST) return this as Flow2<T>
    }
    return buffered(this, context, capacity, onBufferOverflow)
}
