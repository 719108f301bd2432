/*
 * Builds one flow from two, three or five source flows. Each overload puts its sources into an
 * array and hands them to combineInternal, along with a factory that returns null. In the callback
 * it casts each array slot back to the type of the flow at that position, calls transform, and
 * passes the result to consume. The two-flow top-level combine simply calls the extension form.
 */
package unnamed

import kotlin.experimental.ExperimentalTypeInference
import kotlin.jvm.JvmName
import kotlinx.coroutines.flow.Flow

/**
 * The returned factory yields null on every call and never builds an array.
 */
private fun <T> createEmptyArrayFactory(): () -> Array<T>? = { null }

@PublishedApi
internal fun <T> getEmptyArrayFactory(): () -> Array<T>? = createEmptyArrayFactory()

fun <T1, T2, R> combine(
    flow: Flow<T1>,
    flow2: Flow<T2>,
    transform: suspend (T1, T2) -> R
): Flow<R> {
    // The receiver-style extension does the work, so flow becomes slot 0 and flow2 becomes slot 1.
    return flow.combine(flow2, transform)
}

@OptIn(ExperimentalTypeInference::class)
inline fun <T1, T2, T3, R> combine(
    flow: Flow<T1>,
    flow2: Flow<T2>,
    flow3: Flow<T3>,
    @BuilderInference crossinline transform: suspend (T1, T2, T3) -> R
): Flow<R> {
    return object : Flow<R> {
        override suspend fun collect(collector: ValueConsumer<R>) {
            // The order of the arrayOf arguments fixes which index each transform argument reads.
            // The casts are unchecked, so reordering one side without the other mixes up the
            // types.
            combineInternal(collector, arrayOf(flow, flow2, flow3), getEmptyArrayFactory()) {
                consume(transform(it[0] as T1, it[1] as T2, it[2] as T3))
            }
        }
    }
}

inline fun <T1, T2, T3, T4, T5, R> combine(
    flow: Flow<T1>,
    flow2: Flow<T2>,
    flow3: Flow<T3>,
    flow4: Flow<T4>,
    flow5: Flow<T5>,
    crossinline transform: suspend (T1, T2, T3, T4, T5) -> R
): Flow<R> {
    return object : Flow<R> {
        override suspend fun collect(collector: ValueConsumer<R>) {
            combineInternal(collector, arrayOf(flow, flow2, flow3, flow4, flow5), getEmptyArrayFactory()) {
                consume(transform(it[0] as T1, it[1] as T2, it[2] as T3, it[3] as T4, it[4] as T5))
            }
        }
    }
}

/**
 * Combines this flow with [flow2] through [combineInternal], emitting the result of [transform]
 * for the values of both flows.
 */
@JvmName("flowCombine")
public fun <T1, T2, R> Flow<T1>.combine(
    flow2: Flow<T2>,
    transform: suspend (T1, T2) -> R
): Flow<R> {
    return object : Flow<R> {
        override suspend fun collect(collector: ValueConsumer<R>) {
            combineInternal(collector, arrayOf(this@combine, flow2), getEmptyArrayFactory()) {
                // Index 0 holds the receiver flow's value and index 1 holds flow2's.
                val first = it[0] as T1
                val second = it[1] as T2
                consume(transform(first, second))
            }
        }
    }
}
