/*
 * Cancels the wrapped Future, without interrupting its thread, when a receives a non-null cause.
 */
package unnamed

import java.util.concurrent.Future

internal class FutureCanceller(private val future: Future<*>) : st5() {
override fun a(cause: Throwable?) {
if (cause != null) {
future.cancel(false)
}
}

override fun toString(): String = "CancelFutureOnCancel[$future]"
}
