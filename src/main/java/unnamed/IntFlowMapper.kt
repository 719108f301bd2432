/*
 * Wraps an integer flow so collectors receive only values above zero; each collect wraps the
 * collector in PositiveIntFilter.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntFlowMapper(
    private val upstream: Flow<Int>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        val f = PositiveIntFilter(collector)
        upstream.collect(f)
    }
}
