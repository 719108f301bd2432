package com.quavetia.plugin.media.common

import android.os.Process
import android.util.Log

/**
 * Thread that applies the given Android thread priority to itself before running its target.
 *
 *
 * These priority constants are used in several Android APIs, including Process.setThreadPriority
 * and Handler.
 *
 * You should keep in mind that these priorities don't map directly to Linux "nice" values but are
 * a higher-level heuristic abstraction.
 *
 * The full range of possible priorities that Process.setThreadPriority can take is [-20..19].
 * The lower a value, the more CPU time the thread will tend to get.
 * Negative values in this range are generally reserved for system services.
 * The THREAD_PRIORITY_ constants in this class provide a number of pre-defined values for certain common situations.
 * Note that there's typically no point to setting a thread's priority to a value higher than THREAD_PRIORITY_URGENT_AUDIO,
 * which Android makes sure gets exclusive CPU access away from any other threads.
 */
class PriorityThread(private val target: Runnable, private val threadPriority: Int, private val debugName: String) : Thread(if (debugName.isNotEmpty()) debugName
else "PriorityThread-" + PriorityThread.nextThreadNumber()) {

    companion object {
        //The current number of threads
        private var threadCounter = 0

        /**
         * Numbers start at 0 and are drawn only when debugName is empty.
         */
        @Synchronized
        fun nextThreadNumber(): Int {
            return threadCounter++
        }
    }

    override fun run() {
        try {
            val tid = Process.myTid()
            // This runs on the new thread itself, so myTid is this thread's id.
            Process.setThreadPriority(tid, threadPriority)
            if (debugName.isNotEmpty())
                Log.d("PriorityThread", "$debugName, threadPriority:${Process.getThreadPriority(tid)}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The target runs even if setting the priority threw.
        target.run()
    }
}
