/*
 * A Flow that also takes values in through a suspending consume call.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

interface SuspendingSender<T> : Flow<T>, ValueConsumer<T> {

    override suspend fun consume(value: T)
}
