/*
 * A FlowCollector whose emit() forwards each value to consume().
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

interface ValueConsumer<T> : FlowCollector<T> {
    suspend fun consume(value: T)

    override suspend fun emit(value: T) = consume(value)
}
