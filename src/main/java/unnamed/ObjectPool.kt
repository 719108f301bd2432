/*
 * Keeps a growable array of reusable PoolItem slots, guarded by the pool's own monitor; subclasses
 * claim a slot with acquire and return it with release. acquire doubles the array when size
 * reaches its length. It then scans round-robin from nextIndex, allocating empty slots lazily,
 * until a slot's tryAllocate accepts this pool. release frees the slot and resumes the
 * continuations the slot returns. When waiters is set, it receives +1 per acquire and -1 per
 * release.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

abstract class ObjectPool<S : PoolItem<*>> {
    protected var size = 0
        private set
    protected var slots: Array<S?>? = null
        private set
    private var nextIndex = 0
    private var waiters: IntegerBuffer? = null

    protected abstract fun allocateArray(length: Int): Array<S?>

    protected abstract fun allocate(): S

    @Suppress("UNCHECKED_CAST")
    protected fun acquire(): S {
        val slot: S
        val waiters: IntegerBuffer?
        synchronized(this) {
            var slots = this.slots
            if (slots == null) {
                // The first acquire starts with two slots.
                val newArray = allocateArray(2)
                this.slots = newArray
                slots = newArray
            } else if (size >= slots.size) {
                // double the capacity
                val newSlots = slots.copyOf(slots.size * 2)
                this.slots = newSlots
                slots = newSlots
            }
            var index = nextIndex
            var s: S
            // round-robin slot search
            do {
                // allocate when there is no item & reuse it afterwards
                s = slots[index] ?: allocate().also { slots[index] = it }
                index++
                if (index >= slots.size) index = 0
            } while (!(s as PoolItem<ObjectPool<S>>).tryAllocate(this))
            // The next search resumes just after the slot claimed here.
            nextIndex = index
            slot = s
            ++size
            waiters = this.waiters
        }
        waiters?.offerValue(1)
        return slot
    }

    @Suppress("UNCHECKED_CAST")
    protected fun release(slot: S) {
        val toResume: Array<Continuation<Unit>?>
        val waiters: IntegerBuffer?
        synchronized(this) {
            --size
            waiters = this.waiters
            // Once the pool is empty, searching restarts from index 0.
            if (size == 0) nextIndex = 0
            toResume = (slot as PoolItem<ObjectPool<S>>).free(this)
        }
        // Resumption happens after leaving the synchronized block, so resumed code never runs
        // while holding the pool's lock.
        for (continuation: Continuation<Unit>? in toResume) continuation?.resume(Unit)
        waiters?.offerValue(-1)
    }
}
