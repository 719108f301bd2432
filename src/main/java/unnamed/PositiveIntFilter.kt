/*
 * Emits a value downstream only when it is above zero; zero and negatives are dropped.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class PositiveIntFilter(
    private val downstream: FlowCollector<Int>
) : ValueConsumer<Int> {
    override suspend fun consume(value: Int) {
        if (value > 0) {
            downstream.emit(value)
        }
    }
}
