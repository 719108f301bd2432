package unnamed

import java.util.concurrent.CancellationException

/**
 * Thrown to stop collecting a flow once no more elements are needed.
 */
class AbortFlowException(
    val collector: ValueConsumer<*>
) :
    CancellationException("Flow was aborted, no more elements needed") {
    /**
     * Debug mode keeps the full trace; otherwise the exception carries an empty one and returns
     * itself.
     */
    override fun fillInStackTrace(): Throwable {
        return if (CoroutineDebug.isDebugEnabled()) {
            super.fillInStackTrace()
        } else {
            // Skip capturing the stack trace unless debugging
            stackTrace = emptyArray()
            this
        }
    }
}
