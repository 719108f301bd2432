/*
 * A job handler that, when invoked while its continuation holder reports completion, hands the
 * holder and the stored suspend block on; otherwise it does nothing.
 */
package unnamed

private class ContinuationBlockHandler<T, R>(
    private val continuation: ContinuationHolder<R>,
    private val block: suspend T.() -> R
) : JobDisposableHandle() {
    override fun invoke(cause: Throwable?) {
        if (continuation.isCompleted) {
            R().E0(continuation, block)
        }
    }

}
