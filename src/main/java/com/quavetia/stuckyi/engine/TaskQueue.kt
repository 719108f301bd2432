/*
 * Holds runnables that stay queued until a caller drains them with the run methods. It uses a
 * blocking queue for posted tasks, a second one for deferred tasks, and two SingleQueue instances.
 */
package com.quavetia.stuckyi.engine

import com.linecorp.kuru.utils.SingleQueue
import java.util.concurrent.LinkedBlockingQueue

class TaskQueue {

    private val tasks: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

    private var primaryQueue: SingleQueue<Runnable> = SingleQueue()
    private var secondaryQueue: SingleQueue<Runnable> = SingleQueue()

    private var deferredTasks: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

    fun runPendingTasks() {
        // Tasks posted during the drain also run in this same loop, on the calling thread.
        while (tasks.isNotEmpty()) {
            tasks.poll().run()
        }
    }

    fun postTask(runnable: Runnable) {
        tasks.add(runnable)
    }

    fun runDeferredTasks() {
        while (deferredTasks.isNotEmpty()) {
            deferredTasks.poll().run()
        }
    }

    fun runSingleQueues() {
        SingleQueue.run(secondaryQueue)
        SingleQueue.run(primaryQueue)
    }
}
