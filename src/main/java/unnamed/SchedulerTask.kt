package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.JvmField
import kotlinx.coroutines.Job

/**
 * Base for tasks that resume a DispatchedContinuation on the running thread and report machinery
 * failures rather than throwing them.
 */
@Suppress("LeakingThis")
internal abstract class SchedulerTask<T>(
    @JvmField
    var resumeMode: Int
) : SchedulerTaskBase() {
    public abstract fun getDelegate(): Continuation<T>

    internal abstract fun takeState(): Any?

    internal open fun onCancellation(state: Any?, cause: Throwable?) {}

    @Suppress("UNCHECKED_CAST")
    internal open fun <T> getSuccessfulResult(state: Any?): T = state as T

    /**
     * Any state that is not a CompletionState counts as success.
     */
    internal open fun getExceptionalResult(state: Any?): Throwable? = (state as? CompletionState)?.cause

    override fun run() {
        // should have been set before dispatching
        if (assertionsEnabled() && resumeMode == -1) {
            throw AssertionError()
        }
        // Read before the try so the catch block can still notify it.
        val taskContext = this.taskContext
        try {
            val delegate = getDelegate() as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val context = continuation.context
            // Install the continuation's thread context for the duration of the resume
            val oldValue = updateThreadContext(context, delegate.contextState)
            // Undispatched completion is only tracked when a thread context element was actually
            // installed.
            val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                updateUndispatchedCompletion(continuation, context, oldValue)
            } else {
                null
            }
            try {
                val jobContext = continuation.context
                val state = takeState() // NOTE: Must take state in any case, even if cancelled
                val exception = getExceptionalResult(state)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation, otherwise the original exception
                 * will be silently lost.
                 */
                val job = if (exception == null && resumeMode.isCancellableMode) jobContext[Job] else null
                // onCancellation runs first. The continuation then resumes with the job's
                // cancellation exception, recovered from the stack frame when that is enabled.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    onCancellation(state, cause)
                    continuation.resumeWith(
                        Result.failure(
                            if (stackTraceRecoveryEnabled() && continuation is CoroutineStackFrame) {
                                recoverFromStackFrame(cause, continuation)
                            } else {
                                cause
                            }
                        )
                    )
                } else {
                    if (exception != null) {
                        continuation.resumeWith(Result.failure(exception))
                    } else {
                        continuation.resumeWith(Result.success(getSuccessfulResult<T>(state)))
                    }
                }
            } finally {
                // The context is restored unless the undispatched completion still holds it and
                // clearThreadContext returns false.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    restoreThreadContext(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            // This is a bug in the coroutine implementation, please report it
            handleFatalException(e, runCatching { taskContext.onChanged() }.exceptionOrNull())
            // Returning here keeps onChanged from being called a second time.
            return
        }
        // In a success case the task context is not touched further,
        // so it can be notified here safely
        val result = runCatching { taskContext.onChanged() }
        // Does nothing if onChanged succeeded; otherwise its exception is reported.
        handleFatalException(null, result.exceptionOrNull())
    }

    /**
     * Reports an exception thrown by the task machinery itself, together with an exception
     * raised while notifying the task context, to the delegate's context.
     */
    internal fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            exception.addSuppressed(finallyException)
        }
        // Never null here, because the early return covers the case where both are null.
        val cause = exception ?: finallyException
        val reason = "Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers"
        handleCoroutineException(getDelegate().context, StickerLoadException(reason, cause!!))
    }
}
