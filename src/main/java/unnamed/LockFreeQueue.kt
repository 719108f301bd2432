/*
 * A queue built on a chain of QueueSegment objects. _cur holds the current segment. offer, poll
 * and close act on it, and when the segment reports that it can't serve the call, they move _cur
 * to cur.next() with a compare-and-set. size counts only the current segment.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

open class LockFreeQueue<E>(singleConsumer: Boolean) {

    @Volatile
    private var _cur: Any = QueueSegment<E>(8, singleConsumer)

    fun offer(element: E): Boolean {

        while (true) {
            val cur = this._cur as QueueSegment<E>

            // A result of 0 means the element was stored, and 2 means it was refused, so offer
            // returns false. A result of 1 advances to the next segment and retries. A lost CAS
            // also simply retries.
            when (cur.addLast(element)) {
                0 -> return true
                1 -> curUpdater.compareAndSet(this, cur, cur.next())
                2 -> return false
            }
        }
    }

    fun close() {
        while (true) {
            val cur = this._cur as QueueSegment<E>

            if (cur.close()) {
                return
            }

            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }

    fun size(): Int {
        return (this._cur as QueueSegment<E>).size()
    }

    /**
     * Removes and returns the first element, moving on to the next segment while the current one is frozen.
     */
    fun poll(): E? {
        while (true) {
            val cur = this._cur as QueueSegment<E>

            val result = cur.removeFirstOrNull()
            if (result !== QueueSegment.FROZEN_MARKER) {
                return result as E?
            }

            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        private val curUpdater = AtomicReferenceFieldUpdater.newUpdater(
            LockFreeQueue::class.java,
            Any::class.java,
            "_cur"
        ) as AtomicReferenceFieldUpdater<LockFreeQueue<*>, Any>
    }
}
