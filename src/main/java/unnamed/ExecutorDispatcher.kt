/*
 * Adapts a plain Executor into a coroutine dispatcher that can also delay. dispatch hands each
 * block to the executor, wrapped by InstanceHolder.instance when one is set. If the executor
 * rejects it, the coroutine's context is cancelled and the block is redispatched through the
 * fallback dispatcher. delay schedules resumption on the executor when it is a
 * ScheduledExecutorService and otherwise passes it to DefaultExecutorHolder.instance. close shuts
 * the executor down only when it is an ExecutorService.
 */
package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class ExecutorDispatcher(val executor: Executor) : CloseableCoroutineContext(), Delayer {

    init {
        // Runs at construction, so it takes effect before the first delay schedules a task.
        ExecutorCompat.trySetRemoveOnCancelPolicy(executor)
    }

    private fun reportRejection(context: CoroutineContext, cause: RejectedExecutionException) {
        cancelContext(context, CancellationExceptionFactory.toCancellationException("The task was rejected", cause))
    }

    /**
     * Returns null when the executor rejects the task, after cancelling the context; delay treats
     * null like a non-scheduling executor and falls back to the default executor.
     */
    private fun ScheduledExecutorService.scheduleTask(runnable: Runnable, context: CoroutineContext, timeMillis: Long): ScheduledFuture<*>? {
        return try {
            schedule(runnable, timeMillis, TimeUnit.MILLISECONDS)
        } catch (e: RejectedExecutionException) {
            reportRejection(context, e)
            null
        }
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            (InstanceHolder.instance?.wrapTask(block) ?: block).let { task ->
                executor.execute(task)
            }
        } catch (e: RejectedExecutionException) {
            // The executor refused the task: cancel the context and hand the block to the fallback dispatcher
            InstanceHolder.instance?.yieldThread()
            reportRejection(context, e)
            // The original unwrapped block is redispatched, not the wrapped task.
            SchedulerHolder.getFallbackDispatcher().dispatch(context, block)
        }
    }

    override fun close() = (executor as? ExecutorService)?.shutdown() ?: Unit

    override fun toString() = executor.toString()
    /**
     * Equality and hashing both rest on executor identity, so two dispatchers over the same
     * executor instance are equal and hash alike.
     */
    override fun equals(other: Any?) = other is ExecutorDispatcher && other.executor === executor
    override fun hashCode() = System.identityHashCode(executor)

    override fun delay(timeMillis: Long, continuation: PendingContinuation<Unit>) {
        val scheduledFuture = (executor as? ScheduledExecutorService)?.scheduleTask(
            ResumeRunnable(this, continuation),
            continuation.context,
            timeMillis
        )
        // A non-null future is tied to the continuation's cancellation; null means the executor
        // could not schedule or rejected the task.
        if (scheduledFuture != null) {
            continuation.cancelFuture(scheduledFuture)
        } else {
            DefaultExecutorHolder.instance.delay(timeMillis, continuation)
        }
    }
}
