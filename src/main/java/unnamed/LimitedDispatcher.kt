/*
 * Limits how many of its own tasks run at once on the wrapped dispatcher. dispatch and
 * dispatchYield queue each block, and while fewer than maxWorkers are running they submit this
 * object itself as a worker. Each worker drains the shared queue in run. runningWorkers is only
 * changed under lock, so the count and an empty queue are judged together.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class LimitedDispatcher(private val dispatcher: CoroutineDispatcher,
                                 private val maxWorkers: Int) : CoroutineDispatcher(), Runnable, Delayer {
    @Volatile
    private var runningWorkers = 0

    private val delay = dispatcher as? Delayer ?: getDefaultDelay()

    override fun delay(timeMillis: Long, continuation: CancellableContinuation<Unit>) = delay.delay(timeMillis, continuation)

    private val queue = LockFreeQueue<Runnable>(lockFree = false)
    private val lock = Any()

    private fun enqueue(runnable: Runnable): Boolean {
        queue.offer(runnable)
        // True means enough workers are already running to take the new task, so the caller starts
        // none.
        return runningWorkers >= maxWorkers
    }

    private fun tryAddWorker(): Boolean {
        synchronized(lock) {
            if (runningWorkers < maxWorkers) {
                runningWorkers++
                return true
            }
            return false
        }
    }

    public override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (enqueue(block)) return
        if (!tryAddWorker()) return
        dispatcher.dispatch(context = this, block = this)
    }

    override fun run() {
        while (true) {
            var fairnessCounter = 0
            while (true) {
                val runnable = queue.poll() ?: break
                try {
                    runnable.run()
                } catch (e: Throwable) {
                    handleCoroutineException(EmptyCoroutineContext, e)
                }
                // after a batch of tasks, hand the worker back to the underlying dispatcher
                if (++fairnessCounter >= 16 && dispatcher.isDispatchNeeded(this)) {
                    // The worker keeps its slot in runningWorkers while yielded, because it
                    // resumes this same run loop.
                    dispatcher.dispatchYield(context = this, block = this)
                    return
                }
            }
            // The queue is rechecked under lock so that a task enqueued after the drain is not
            // left without a worker.
            synchronized(lock) {
                runningWorkers--
                if (queue.size() == 0) return
                runningWorkers++
            }
        }
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        if (enqueue(block)) return
        if (!tryAddWorker()) return
        dispatcher.dispatchYield(context = this, block = this)
    }
}
