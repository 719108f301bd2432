/*
 * Keeps a pool of single-thread executors that callers lease by an integer tag, so asking again
 * with the same tag returns the same thread. Acquiring reuses the holder bound to that tag, then
 * any unbound holder, and only then creates a new one. Resetting unbinds a holder and drops its
 * queued tasks but keeps the executor alive for the next lease. Releasing shuts the executor down
 * and removes it from the pool. Pool methods synchronize on the object and find holders by
 * executor identity.
 */
package com.quavetia.plugin.media.codec.decoder

import android.util.Log
import java.util.concurrent.ThreadPoolExecutor
import com.quavetia.plugin.media.common.PriorityThread
import com.quavetia.plugin.media.common.ThreadPriority
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

object ExecutorPool {

    /**
     * Holds every holder created and not yet released, bound or not.
     */
    private val holders = arrayListOf<ExecutorHolder>()
    private const val TAG = "ExecutorPool"

    /**
     * Does nothing below 12 holders or when none is idle. Otherwise it shuts down and removes
     * every unbound holder and keeps all bound ones.
     */
    private fun trimIdleHolders() {
        if (holders.size < 12) return
        val idleCount = holders.count { !it.isBound }
        if (idleCount == 0) return
        val iterator = holders.iterator()
        while (iterator.hasNext()) {
            val holder = iterator.next()
            if (!holder.isBound) {
                holder.shutdown()
                iterator.remove()
            }
        }
    }

    /**
     * 使用完毕以后一定要resetExecutor
     */
    @Synchronized
    fun acquireExecutor(tag: Int): ExecutorService {
        // A holder created here never triggers trimIdleHolders, unlike one created in
        // acquireHolder.
        var holder = holders.firstOrNull { it.isBoundTo(tag) }
            ?: holders.firstOrNull { !it.isBound }
        if (holder == null) {
            holder = ExecutorHolder()
            holders.add(holder)
        }
        val acquiredSize = holders.count { it.isBound }
        Log.d(TAG, "acquire holderSize:${holders.size}, acquired:$acquiredSize")
        return holder.bind(tag)
    }

    /**
     * A new holder is bound before trimIdleHolders runs, so trimming cannot remove the holder
     * about to be returned.
     */
    @Synchronized
    fun acquireHolder(tag: Int): ExecutorHolder {
        var holder = holders.firstOrNull { it.isBoundTo(tag) }
            ?: holders.firstOrNull { !it.isBound }
        if (holder == null) {
            holder = ExecutorHolder()
            holders.add(holder)
            holder.bind(tag)
            trimIdleHolders()
        }
        holder.bind(tag)
        val acquiredSize = holders.count { it.isBound }
        Log.d(TAG, "acquireHolder holderSize:${holders.size}, acquired:$acquiredSize")
        return holder
    }

    /**
     * An executor that matches no holder in the pool is ignored.
     */
    @Synchronized
    fun resetExecutor(executor: ExecutorService) {
        holders.find { it.matchesExecutor(executor) }?.unbind()
    }

    @Synchronized
    fun resetHolder(holder: ExecutorHolder) {
        holder.unbind()
    }

    /**
     * An executor that matches no holder is left untouched, and only the counts are logged.
     */
    @Synchronized
    fun releaseExecutor(executor: ExecutorService) {
        val holder = holders.find { it.matchesExecutor(executor) }
        if (holder != null) {
            holder.shutdown()
            holders.remove(holder)
        }
        val acquiredSize = holders.count { it.isBound }
        Log.d(TAG, "release holderSize:${holders.size}, acquired:$acquiredSize")
    }

    class ExecutorHolder {

        private val logTag = "ExecutorHolder"

        private var boundTag: Int? = null
        /**
         * Work queue of the executor. unbind and shutdown clear it to discard pending tasks.
         */
        val queue = LinkedBlockingQueue<Runnable>()
        var future: Future<*>? = null
        /**
         * One core thread and one max thread over an unbounded queue, so tasks run one at a time
         * in submission order. Each thread is a PriorityThread at MAIN_DECODER priority.
         */
        val executor = ThreadPoolExecutor(
            1, 1, 60, TimeUnit.SECONDS, queue
        ) { runnable ->
            PriorityThread(runnable, ThreadPriority.MAIN_DECODER.getPriority(), "decoderThread")
        }

        fun bind(tag: Int): ExecutorService {
            this.boundTag = tag
            return executor
        }

        /**
         * Clearing the queue drops tasks that have not started. A task already running keeps
         * running.
         */
        fun unbind() {
            boundTag = null
            queue.clear()
        }

        fun matchesExecutor(executor: ExecutorService): Boolean {
            return this.executor === executor
        }

        val isBound: Boolean
            get() = boundTag != null

        fun isBoundTo(tag: Int): Boolean {
            return boundTag != null && boundTag == tag
        }

        /**
         * Queued tasks are cleared before shutdown, so only a task already running gets to finish.
         */
        fun shutdown() {
            boundTag = null
            queue.clear()
            executor.shutdown()
            Log.d(logTag, "shutdown")
        }

    }
}
