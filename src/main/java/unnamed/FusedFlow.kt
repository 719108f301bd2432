/*
 * Delegates every oz5 member to upstream, while fuse hands itself, the given context, the capacity
 * and the overflow policy to qz5.d.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow

/**
 * [upstream] 에 위임하는 [Fusable] 구현.
 */
private class FusedFlow<T>(
    upstream: oz5<T>,
    // 참조만 보관한다
    private val config: ew5
) : oz5<T> by upstream, Fusable<T> {

    override fun fuse(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: ox5
    ): Flow<T> = qz5.d(this, context, capacity, onBufferOverflow)
}
