package unnamed

import java.util.concurrent.CancellationException

/**
 * Signals that a child of the scoped flow was cancelled.
 */
class ChildCancelledException : CancellationException("Child of the scoped flow was cancelled") {
    // The stack trace is only filled in when debugging is enabled
    override fun fillInStackTrace(): Throwable {
        // Without debugging, the trace is left empty so each cancellation skips frame capture.
        return if (DebugConfig.isDebugEnabled()) super.fillInStackTrace() else this.also { stackTrace = emptyArray() }
    }
}
