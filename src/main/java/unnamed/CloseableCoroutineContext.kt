/*
 * Base for coroutine dispatchers that can also be closed.
 */
package unnamed

import java.io.Closeable
import kotlin.ExperimentalStdlibApi
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlinx.coroutines.CoroutineDispatcher

abstract class CloseableCoroutineContext : CoroutineDispatcher(), Closeable {
    /**
     * Lookup by this key casts the context's dispatcher with as?, giving null when it is another
     * type.
     */
    @ExperimentalStdlibApi
    companion object CoroutineContextKey :
        AbstractCoroutineContextKey<CoroutineDispatcher, CloseableCoroutineContext>(
            CoroutineDispatcher.Key,
            { it as? CloseableCoroutineContext }
        )
}
