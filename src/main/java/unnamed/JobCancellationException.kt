/*
 * Cancellation exception tied to a Job, compared by message, job and cause, whose stack trace is
 * captured only in debug mode.
 */
package unnamed

import java.util.concurrent.CancellationException

class JobCancellationException(
    message: String,
    cause: Throwable?,
    @JvmField val job: Job
) : CancellationException(message), SelfBoundThrowable<JobCancellationException> {

    init {
        cause?.let { initCause(it) }
    }

    /**
     * Returns null outside debug mode; in debug mode it returns a new copy with the same message
     * and job, whose cause is this exception.
     */
    override fun getSelf(): JobCancellationException? {
        if (!CoroutineDebug.DEBUG) {
            return null
        }
        val jobCancellationException =
            JobCancellationException(message!!, this, job)
        return jobCancellationException
    }

    override fun equals(other: Any?): Boolean =
        other === this ||
            other is JobCancellationException &&
            other.message == message &&
            other.job == job &&
            other.cause == cause

    /**
     * Outside debug mode the stack trace is left empty, which skips the cost of capturing it.
     */
    override fun fillInStackTrace(): Throwable {
        if (CoroutineDebug.DEBUG) {
            return super.fillInStackTrace()
        }
        stackTrace = emptyArray()
        return this
    }

    override fun hashCode(): Int =
        ((message!!.hashCode() * 31) + job.hashCode()) * 31 + (cause?.hashCode() ?: 0)

    override fun toString(): String = super.toString() + "; job=$job"
}
