/*
 * A Flow that hands collection straight to its delegate. Fusing passes the wrapper itself to
 * fuseFlow, together with the requested context, capacity and overflow strategy.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

internal class ScopedFlowWrapper(private val delegate: Flow, private val parentScope: Job) : Flow, Flow2, FlowFusion {
    override fun fuse(context: CoroutineContext, capacity: Int, overflow: BufferStrategy): Flow2 =
        fuseFlow(this, context, capacity, overflow)

    override suspend fun collect(collector: ValueConsumer<*>) {
        delegate.collect(collector)
    }
}
