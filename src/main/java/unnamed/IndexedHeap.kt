/*
 * Keeps a binary min-heap in a lazily created array, and each node records its own slot (index)
 * and owning heap (parent), so removing a node needs no search. add appends and sifts up. removeAt
 * swaps the target with the last slot, shrinks, then sifts in whichever direction restores order.
 * swap is the only step that moves nodes, and it rewrites both indices each time. add, peek and
 * removeAt take no lock themselves, unlike peekSafe, poll and remove.
 */
package unnamed

import kotlin.PublishedApi

/**
 * Binary min-heap whose nodes keep track of their own position in it.
 * The public peek, poll and remove operations lock on the heap instance.
 */
open class IndexedHeap<T>
where T : Indexed, T : Comparable<T> {
    /**
     * Null until the first add; slots at positions size() and above hold null.
     */
    private var heap: Array<T?>? = null

    /**
     * Volatile, so size() and isEmpty() called without the lock read the latest written count.
     */
    @Volatile
    private var _size = 0

    /**
     * Starts at 4 slots and doubles once full, for example 4 to 8 to 16, replacing the field with
     * the larger copy.
     */
    private inline fun ensureCapacity(): Array<T?> {
        var h = heap
        if (h == null) {
            @Suppress("UNCHECKED_CAST")
            h = arrayOfNulls<Indexed>(4) as Array<T?>
            heap = h
        } else if (size() >= h.size) {
            h = h.copyOf(size() * 2)
            heap = h
        }
        return h
    }

    @PublishedApi
    internal fun add(node: T) {
        // A node may sit in only one heap; a non-null parent means it is already inserted
        // somewhere.
        if (assertionsEnabled && node.parent != null) throw AssertionError()
        node.parent = this

        val h = ensureCapacity()
        val i = size()
        setSize(size() + 1)
        h[i] = node
        node.index = i
        siftUp(i)
    }

    @PublishedApi
    internal fun peek(): T? = heap?.get(0)

    private fun setSize(size: Int) {
        _size = size
    }

    fun size() = _size

    fun peekSafe(): T? = synchronized(this) { peek() }

    /**
     * Removes and returns the smallest node, or null when the heap is empty.
     */
    fun poll(): T? = synchronized(this) { if (size() > 0) removeAt(0) else null }

    fun remove(node: T): Boolean = synchronized(this) {
        // A null parent means the node was never added or was already removed, so nothing changes
        // and false is returned.
        if (node.parent == null) return false
        if (assertionsEnabled && node.index < 0) throw AssertionError()
        removeAt(node.index)
        return true
    }

    private fun siftDown(index: Int) {
        var i = index
        val h = heap!!
        while (true) {
            val left = 2 * i + 1
            if (left >= size()) return
            val right = left + 1
            // Picks the smaller child, preferring left on ties; with size 3 at i = 0, the children
            // are slots 1 and 2.
            val least = if ((right < size()) && (h[right]!! < h[left]!!)) right else left
            // Stops once the node is no larger than its smaller child, since the subtree below is
            // already ordered.
            if (h[i]!! <= h[least]!!) return
            swap(i, least)
            i = least
        }
    }

    private fun siftUp(index: Int) {
        var i = index
        val h = heap!!
        while (i > 0) {
            // Parent slot by integer division; slots 5 and 6 both map to 2.
            val parent = (i - 1) / 2
            if (h[parent]!! <= h[i]!!) return
            swap(i, parent)
            i = parent
        }
    }

    private fun swap(first: Int, second: Int) {
        val h = heap!!
        val firstNode = h[second]!!
        val secondNode = h[first]!!
        h[first] = firstNode
        h[second] = secondNode
        firstNode.index = first
        secondNode.index = second
    }

    @PublishedApi
    internal fun removeAt(index: Int): T {
        if (assertionsEnabled && size() <= 0) throw AssertionError()
        val h = heap!!
        setSize(size() - 1)
        // When the removed node is already in the last slot, no swap or reheapify is needed.
        if (index < size()) {
            swap(index, size()) // swap two
            val parent = (index - 1) / 2
            // Heapify both parent and child
            if (index > 0 && h[index]!! < h[parent]!!) {
                swap(index, parent)
                siftUp(parent)
            } else {
                siftDown(index)
            }
        }

        // After the swap the removed node sits in slot size(); its index becomes -1 and the slot
        // is cleared so the array no longer references it.
        val node = h[size()]!!
        if (assertionsEnabled && node.parent !== this) throw AssertionError()
        node.parent = null
        node.index = -1
        h[size()] = null
        return node
    }

    fun isEmpty(): Boolean = size() == 0
}
