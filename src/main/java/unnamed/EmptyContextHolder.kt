/*
 * Exposes EmptyCoroutineContext as the coroutine context of a single shared holder.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object EmptyContextHolder : CoroutineContextHolder {
    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext
}
