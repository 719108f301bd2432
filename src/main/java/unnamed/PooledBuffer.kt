/*
 * Owns one fixed-capacity ByteBuffer, allocated lazily as direct or heap memory by type in native
 * byte order, and keeps MemoryTracker's count in step with each allocation and drop. acquire
 * reuses the existing buffer only when the state is Retained and otherwise allocates a fresh one;
 * retain marks the buffer for reuse; release drops it and returns to Idle. Instances order by the
 * time of their last acquire.
 */
package unnamed

import android.util.Log
import java.nio.ByteBuffer

class PooledBuffer(val type: BufferType, val capacity :Int) :Comparable<PooledBuffer>{
    private val tag = PooledBuffer::class.java.simpleName
    private var state : RefCountState = RefCountState.Idle
    /**
     * nanoTime of the last acquire, 0 before the first; only compareTo reads it.
     */
    private var lastUsedTime: Long = 0

    var buffer: ByteBuffer ?= null
        get() {
            return field
        }
        private set

    private fun allocate() {
        buffer = when(type) {
            BufferType.DIRECT -> {
                ByteBuffer.allocateDirect(capacity).also {
                    MemoryTracker.increment(capacity)
                    it.order(java.nio.ByteOrder.nativeOrder())
                }
            }
            BufferType.HEAP -> {
                ByteBuffer.allocate(capacity).also {
                    MemoryTracker.increment(capacity)
                    it.order(java.nio.ByteOrder.nativeOrder())
                }
            }
        }
        Log.d(tag, "alloc ${type}, $capacity")
    }
    private fun isRetained() : Boolean {
        return isRetainedOnly()
    }

    private fun isInUse() : Boolean {
        return state == RefCountState.Acquired || state == RefCountState.Retained
    }



    private fun touch() {
        lastUsedTime = System.nanoTime()
    }

    private fun clearBuffer() {
        buffer?.clear()
    }

    fun retain() {
        state = RefCountState.Retained
        // clear resets position to 0 and limit to capacity but leaves the bytes as they are.
        clearBuffer()
    }

    fun acquire() : ByteBuffer {
        touch()
        val current = buffer
        // After retain, acquire returns the same cleared buffer; two acquires with no retain
        // between them allocate a new buffer on the second call.
        return if(current != null && isRetained()) {
            state = RefCountState.Acquired
            clearBuffer()
            current
        } else {
            // The old buffer's capacity is taken off before allocate adds the new one, so with
            // capacity 4096 the count stays at 4096.
            if (current != null) MemoryTracker.decrement(capacity)
            allocate()
            state = RefCountState.Acquired
            buffer!!
        }
    }

    override fun compareTo(other: PooledBuffer): Int {
        return if (this.lastUsedTime - other.lastUsedTime > 0) {
            1
        } else if (this.lastUsedTime - other.lastUsedTime < 0) {
            -1
        } else {
            0
        }
    }

    fun isAcquired():Boolean {
        return state == RefCountState.Acquired
    }

    fun release() {
        if(isInUse()) {
            clearBuffer()
        }
        // Only an existing buffer is counted off, so a second release leaves the tracker
        // unchanged.
        if (buffer != null) MemoryTracker.decrement(capacity)
        buffer = null
        state = RefCountState.Idle
        Log.d(tag, "release ${type}, $capacity")
    }

    fun isBusy() : Boolean {
        return state == RefCountState.Acquired || state == RefCountState.Retained
    }

    fun isRetainedOnly(): Boolean = state == RefCountState.Retained
}
