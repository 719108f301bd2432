/*
 * Hands out reusable AudioChunk objects from a fixed ring that is built on the first acquire or
 * acquireFrom call, with the chunk count derived from bufferSize and that first request's size.
 * Both acquire methods take the chunk at nextIndex. If that chunk is still marked ready, they wait
 * on lock in 150 ms slices until recycle or reset clears it, or until close cancels the wait.
 * Callers must hand each chunk back through recycle, or reset the whole pool, or later acquires
 * stall on it.
 */
package unnamed

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AudioChunkPool(private val bufferSize: Int) {

    private val buffers: MutableList<AudioChunk> = mutableListOf()
    private val lock: Any = Any()
    private var uninitialized: Boolean = true
    @Volatile
    private var closed: Boolean = false

    /**
     * Ring position of the next chunk to hand out; it wraps to 0 when it reaches buffers.size.
     */
    private var nextIndex = AtomicInteger(0)
    /**
     * Set by close() so that a waiting acquire leaves its loop even before the chunk is released.
     */
    private var cancelled = AtomicBoolean(false)

    /**
     * The 150 ms timeout makes a missed notify cost only one slice before the loop checks again;
     * re-setting the interrupt flag lets the caller's loop condition see the interrupt and return
     * null.
     */
    private fun waitForRelease() {
        synchronized(lock) {
            try {
                (lock as java.lang.Object).wait(150)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
    }

    private fun notifyWaiters() {
        synchronized(lock) {
            (lock as java.lang.Object).notifyAll()
        }
    }

    /**
     * Sets closed before notifying, so woken waiters see it and return null; then drops each
     * chunk's data and empties the ring.
     */
    fun close() {
        closed = true
        cancelled.set(true)
        notifyWaiters()

        buffers.forEach { chunk: AudioChunk -> chunk.clearData() }
        buffers.clear()
    }

    fun acquire(size: Int): AudioChunk? {
        // A closed pool hands out nothing.
        if (closed) return null
        if (uninitialized) {
            uninitialized = false

            // Example: bufferSize 4096 and size 1024 give 4 chunks with null data; later calls
            // with another size keep the count and only reallocate arrays.
            val numOfChunks = bufferSize / size

            for (i in 0 until numOfChunks) {
                val chunk = AudioChunk(null)
                chunk.setIndex(i)
                buffers.add(chunk)
            }
        }

        // Chunks are taken strictly in ring order, so one chunk that has not been recycled holds
        // back every later acquire.
        val bff = buffers[nextIndex.get()]

        if (bff.ready) {
            // Wait until the chunk is recycled or the wait is cancelled by close()
            do {
                waitForRelease()

                // Clearing the flag means only one waiter leaves early per close(); the others leave
                // on their next wake-up, as the pool is closed.
                if (cancelled.getAndSet(false)) break
            } while (bff.ready && !uninitialized && !closed && !Thread.currentThread().isInterrupted)

            if (uninitialized || closed || Thread.currentThread().isInterrupted) {
                return null
            }
        }

        // With 4 chunks the index goes 0, 1, 2, 3, then incrementAndGet returns 4, which equals
        // the size and wraps it back to 0.
        if (nextIndex.incrementAndGet() == buffers.size) {
            nextIndex.set(0)
        }

        if (bff.data != null) {
            if (bff.data!!.size != size) {
                bff.data = ByteArray(size)
            }
        } else {
            bff.data = ByteArray(size)
        }

        // Marks the chunk as handed out until recycle or reset clears the flag.
        bff.ready = true

        return bff
    }

    fun acquireFrom(buffer: ByteBuffer, startTime: Long): AudioChunk? {
        if (closed) return null
        if (uninitialized) {
            uninitialized = false

            // Each chunk is budgeted as payload plus 96 bytes; for example, bufferSize 10240 and
            // remaining 1184 give 10240 / 1280 = 8 chunks, each preallocated with 1184 bytes.
            val numOfChunks = bufferSize / (buffer.remaining() + 96)

            for (i in 0 until numOfChunks) {
                val chunk = AudioChunk(ByteArray(buffer.remaining()))
                chunk.setIndex(i)
                buffers.add(chunk)
            }
        }

        val bff = buffers[nextIndex.get()]

        if (bff.ready) {
            // Wait until the chunk is recycled or the wait is cancelled by close()
            do {
                waitForRelease()

                if (cancelled.getAndSet(false)) break
            } while (bff.ready && !uninitialized && !closed && !Thread.currentThread().isInterrupted)

            if (uninitialized || closed || Thread.currentThread().isInterrupted) {
                return null
            }
        }

        if (nextIndex.incrementAndGet() == buffers.size) {
            nextIndex.set(0)
        }

        // Fills the whole array and advances the buffer's position. Arrays are resized to the
        // buffer's remaining() when it differs.
        if (bff.data == null || bff.data!!.size != buffer.remaining()) {
            bff.data = ByteArray(buffer.remaining())
        }
        buffer.get(bff.data!!)

        bff.startTime = startTime
        bff.ready = true

        return bff
    }

    /**
     * Frees the chunk for its next turn in the ring and wakes any acquire waiting on it.
     */
    fun recycle(data: AudioChunk) {
        data.ready = false
        data.setPosition(0)
        data.startTime = -1L
        notifyWaiters()
    }

    /**
     * Frees every chunk at once and restarts the ring at index 0; existing data arrays are kept
     * for reuse.
     */
    fun reset() {
        buffers.forEach { buffer: AudioChunk ->
            buffer.ready = false
            buffer.setPosition(0)
            buffer.startTime = -1L
        }

        notifyWaiters()

        nextIndex.set(0)
    }
}
