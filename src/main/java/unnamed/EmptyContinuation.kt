package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Continuation with an empty context that ignores the result it is resumed with.
 */
internal object EmptyContinuation : Continuation<Any> {
    override val context: CoroutineContext = EmptyCoroutineContext

    /**
     * Success and failure are both dropped, so an exception delivered here is never reported.
     */
    override fun resumeWith(result: Result<Any>) {
        // Do nothing
    }
}
