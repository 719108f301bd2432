/*
 * Cancel callback that removes the wrapped node whenever cancellation fires, whatever the cause.
 */
package unnamed

private class RemoveOnCancelHandler(private val continuation: RemovableNode) : CancelCallback() {
    override fun onCancel(cause: Throwable?) {
        continuation.remove()
    }

    override fun toString(): String = "RemoveOnCancel[$continuation]"
}
