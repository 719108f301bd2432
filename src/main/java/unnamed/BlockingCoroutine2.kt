/*
 * Runs a coroutine to completion on the thread that is waiting for it. joinBlocking drains the
 * optional event loop and parks between events until the coroutine completes, while
 * afterCompletion, run on another thread, unparks the blocked thread so the loop can see
 * completion and return the result or throw its failure.
 */
package unnamed

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

internal class BlockingCoroutine<T>(
	context: CoroutineContext,
	private val blockedThread: Thread,
	private val eventLoop: EventLoop?
) : ContextCoroutine<T>(context, true, true) {
	
	override val isScopedCoroutine: Boolean get() = true
	
	override fun afterCompletion(state: Any?) {
		// wake up blocked thread
		if (Thread.currentThread() != blockedThread)
		// Completion on the blocked thread itself needs no wake-up, because the loop checks
		// isCompleted before it parks again. LockSupport is only used when currentTimeSource() or
		// its call yields null.
		currentTimeSource()?.unpark(blockedThread) ?: LockSupport.unpark(blockedThread)
	}
	
	fun joinBlocking(): T {
		currentTimeSource()?.registerLoopThread()
		try {
			eventLoop?.incrementUseCount()
			try {
				while (true) {
					// An interrupt cancels the coroutine with the InterruptedException as the
					// cause, then throws it to the caller.
					if (Thread.interrupted()) throw InterruptedException().also { cancelInternal(it) }
					// With no event loop, the thread parks for Long.MAX_VALUE and waits to be
					// unparked by afterCompletion.
					val parkNanos = eventLoop?.processNextEvent() ?: Long.MAX_VALUE
					if (isCompleted) break
					currentTimeSource()?.parkNanos(this, parkNanos) ?: LockSupport.parkNanos(this, parkNanos)
				}
			} finally {
				eventLoop?.decrementUseCount()
			}
		} finally {
			currentTimeSource()?.unregisterLoopThread()
		}
		// now return result
		val state = unboxState(this.state)
		(state as? CompletionState)?.let { throw it.cause }
		// A CompletionState was thrown above, so any state left here is the successful value.
		return state as T
	}
}
