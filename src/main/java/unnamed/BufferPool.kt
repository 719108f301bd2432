/*
 * Keeps a shared list of pooled ByteBuffers, each of heap or direct type, and hands them out by
 * size. obtain reuses the first idle buffer of the right type that is big enough, or else creates
 * and registers a new one. recycle puts an acquired buffer back into the idle state so that a
 * later obtain can reuse it. Every public call except setMaxPoolSize holds one lock, and the
 * private helpers rely on the caller holding it.
 */
package unnamed

import java.nio.ByteBuffer

object BufferPool {

    private val pooledBuffers = mutableListOf<PooledBuffer>()
    /**
     * Byte cap compared with the summed capacity of busy buffers; the default is 10,485,760.
     */
    private var maxPoolSize = 10 * 1024 * 1024L
    private val lock = Any()

    private fun createBuffer(type: BufferType, capacity: Int): PooledBuffer {
        val buffer = PooledBuffer(type, capacity)
        pooledBuffers.add(buffer)
        return buffer
    }

    private fun ensureCapacity(required: Int) {
        if (pooledBuffers.isEmpty()) return
        val currentUsage = pooledBuffers
            .filter { it.isBusy() }
            .map { it.capacity }.sum()

        // At most one idle buffer is released per call, even if usage stays above the cap
        // afterwards.
        if (currentUsage + required > maxPoolSize) {
            releaseOldest()
        }
    }

    /**
     * The first match in list order wins, so an idle 4096-byte buffer serves a 1000-byte request,
     * and obtain then limits it to 1000.
     */
    private fun findReusableBuffer(type: BufferType, minCapacity: Int): PooledBuffer? {
        val candidate = pooledBuffers.firstOrNull {
            it.type == type && it.isRetainedOnly() && it.capacity >= minCapacity
        }
        return candidate
    }

    private fun releaseOldest() {
        val maxUsed = pooledBuffers
            .filter { it.isRetainedOnly() }
            .sorted()
        val lastUsed = maxUsed.firstOrNull()
        if (lastUsed != null) {
            lastUsed.release()
            pooledBuffers.remove(lastUsed)
        }
    }

    /**
     * The buffer is matched by reference identity, so a buffer the pool did not hand out, or one
     * that is already idle, is ignored.
     */
    fun recycle(buffer: ByteBuffer) {
        synchronized(lock) {
            pooledBuffers
                .filter {
                    when (it.type) {
                        BufferType.DIRECT -> buffer.isDirect
                        BufferType.HEAP -> !buffer.isDirect
                    }
                }
                .filter { it.isAcquired() }
                .firstOrNull { it.buffer === buffer }
                ?.retain()
        }
    }

    fun obtain(type: BufferType, minCapacity: Int): ByteBuffer {
        synchronized(lock) {
            val reused = findReusableBuffer(type, minCapacity)?.acquire()
            val (buffer, isCreation) = if (reused != null) {
                reused to false
            } else {
                createBuffer(type, minCapacity)
                    .acquire() to true
            }
            buffer.limit(minCapacity)
            // The cap is checked only after a creation; the new buffer is already acquired, so its
            // capacity counts toward usage.
            if (isCreation) {
                ensureCapacity(0)
            }
            return buffer
        }
    }

    fun clear() {
        synchronized(lock) {
            pooledBuffers.forEach { it.release() }
            pooledBuffers.clear()
            pooledBuffers.clear()
        }
    }

    fun releaseIdle() {
        synchronized(lock) {
            val needRelease = pooledBuffers.filter { it.isRetainedOnly() }
            needRelease.forEach { it.release() }
            pooledBuffers.removeAll(needRelease)
        }
    }

    fun setMaxPoolSize(size: Long) {
        maxPoolSize = size
    }
}
