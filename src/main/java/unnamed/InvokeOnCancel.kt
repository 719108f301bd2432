/*
 * Task that passes each cancellation cause straight to its handler; toString names the handler's
 * class and this instance's identity hash.
 */
package unnamed

private class InvokeOnCancel(
    private val handler: (Throwable) -> Unit
) : AbstractTask() {
    override fun invoke2(e: Throwable) {
        handler.invoke(e)
    }
    override fun toString() = "InvokeOnCancel[${getClassSimpleName(handler)}@${identityHashHex(this)}]"
}
