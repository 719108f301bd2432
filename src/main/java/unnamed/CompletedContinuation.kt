package unnamed

/**
 * Holds a continuation's result with optional cancellation handlers; isCancelled is true once
 * cancelCause is set, and invokeHandlers hands the cause to cancelHandler, then to onCancellation,
 * through the given continuation.
 */
private data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: AbstractMediaTask? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    val isCancelled: Boolean get() = cancelCause != null

    fun invokeHandlers(vt: CancellableContinuation2<*>, cause: Throwable) {
        cancelHandler?.let { vt.callCancelHandler(it, cause) }
        onCancellation?.let { vt.callOnCancellation(it, cause) }
    }
}
