package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * Coroutine whose [block] is only created up front and is run once [onStart] is called.
 */
internal class BlockCoroutine(
    parentContext: CoroutineContext,
    block: suspend BuilderScope.() -> Unit,
) : ExceptionHandlingJob(parentContext, false) {
    /**
     * The block is created unintercepted with this as receiver and completion, so nothing runs
     * until onStart resumes it.
     */
    private val continuation: Continuation<Unit> = block.createCoroutineUnintercepted(this, this)

    override fun onStart() {
        continuation.resumeSafely(this)
    }
}
