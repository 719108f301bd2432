/*
 * Contract for consuming elements through suspending and non-suspending reads, iteration, scoped
 * binders, and cancellation with an optional cause.
 */
package unnamed

import java.util.concurrent.CancellationException

interface Channel<E> {
	fun afterLayout(): ScopedBinder<E>

	fun allPoints(): ScopedBinder<ChannelResult<E>>

	suspend fun next(): ChannelResult<E>

	fun tryNext(): Any?

	fun iterator(): SuspendIterator<E>

	fun cancel(cause: CancellationException?)
}
