/*
 * Holds queued codec samples, each recorded as a buffer index, sample time and flags, in an
 * unbounded LinkedBlockingQueue that can be shared across threads. put never waits for space, and
 * peek and poll return null at once when the queue is empty. clear drops all pending records.
 */
package com.quavetia.plugin.media.codec.decoder

import java.util.concurrent.LinkedBlockingQueue

class FrameQueue {

    private val queue = LinkedBlockingQueue<QueuedFrame>()

    fun clear() {
        queue.clear()
    }

    fun peek() : QueuedFrame? {
        return queue.peek()
    }

    fun poll() : QueuedFrame? {
        return queue.poll()
    }

    fun put(data : QueuedFrame) {
        queue.put(data)
    }

    fun size() : Int {
        return queue.size
    }

    data class QueuedFrame(
        val bufferIndex : Int,
        val sampleTime : Long,
        val sampleFlags : Int
    ) {
        override fun toString() : String {
            return "Data(bufferIndex=$bufferIndex, sampleTime=$sampleTime, sampleFlags=$sampleFlags)"
        }

        companion object {
            fun create(bufferIndex : Int, sampleTime : Long, sampleFlags : Int) : QueuedFrame {
                return QueuedFrame(bufferIndex, sampleTime, sampleFlags)
            }
        }
    }

}
