/*
 * Helpers for coroutine Jobs: cancelling a context's job, throwing when a job is inactive,
 * cancelling with a message, and wrapping a job as an RxJava Disposable.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Job

fun createJob(job: Job? = null): Disposable = ParentChainChecker(job)

fun CoroutineContext.cancelFromContext(reason: CancellationException? = null) {
    this[Job]?.cancel(reason)
}

fun Job.requireActive() {
    if (!isActive) {
        throw getCancellationException()
    }
}

fun Job.cancelWithReason(reason: String, reasonCause: Throwable? = null) {
    cancel(reason.toCancellationException(reasonCause))
}

/**
 * Cancels nothing: it throws only if the context's Job is inactive.
 */
fun CoroutineContext.cancelContextJob() {
    this[Job]?.requireActive()
}
