/*
 * Adapts a lambda to ConsumerBase, passing each invoked throwable to onError.
 */
package unnamed

internal class ThrowableConsumer(private val onError: (Throwable) -> Unit) : ConsumerBase() {
    override fun invoke(throwable: Throwable) = onError(throwable)
}
