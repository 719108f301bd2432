/*
 * Completion handler that delivers a finished job's result to a suspended continuation, either as
 * its exception or as its unboxed value.
 */
package unnamed

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Resumes the continuation with the job's final state once the job completes.
private class CancellableResumeHandler<T>(
        private val continuation: CancellableContinuation2<T>
) : JobDisposableHandle() {

    override fun invoke(cause: Throwable?) {
        val state = job.state
        if (ASSERTIONS_ENABLED && state is FrameSource) {
            throw AssertionError()
        }
        // The cause argument is ignored; the outcome is read from job.state instead.
        if (state is CompletedExceptionally) {
            continuation.resumeWithException(state.cause)
        } else {
            @Suppress("UNCHECKED_CAST")
            continuation.resume(state.unboxState() as T)
        }
    }
}
