/*
 * Functional interface whose awaitFrame takes a timeout, returns a Boolean and may throw
 * WaitException.
 */
package unnamed

fun interface TimedWaiter {
@Throws(WaitException::class)
fun awaitFrame(timeout: Long): Boolean
}
