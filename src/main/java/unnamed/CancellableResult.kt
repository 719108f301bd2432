/*
 * Pairs a result with a callback taking a Throwable, printed as CompletedWithCancellation.
 */
package unnamed

data class CancellableResult(
    @JvmField val result: Any?,
    @JvmField val onCancellation: ((Throwable) -> Unit)
) {
    override fun toString(): String {
        return "CompletedWithCancellation(result=$result, onCancellation=$onCancellation)"
    }
}
