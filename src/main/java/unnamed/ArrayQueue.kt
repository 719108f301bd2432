/*
 * Holds a FIFO queue in a circular array whose size stays a power of two, so head and tail wrap
 * with a bitmask; removeFirst returns null when empty.
 */
package unnamed

public open class ArrayQueue<T : Any> {

    private var elements = arrayOfNulls<Any?>(16)
    private var head = 0
    private var tail = 0

    private fun grow() {
        val oldSize = elements.size
        val newElements = arrayOfNulls<Any?>(oldSize shl 1)
        elements.copyInto(newElements, 0, head, oldSize)
        elements.copyInto(newElements, oldSize - head, 0, head)
        elements = newElements
        head = 0
        tail = oldSize
    }

    public fun addLast(element: T) {
        elements[tail] = element
        val mask = elements.size - 1
        tail = (tail + 1) and mask
        // Equal indices right after a store mean every slot is full; grow unrolls the ring in
        // order, so 16 elements starting at head 5 land in slots 0–15.
        if (tail == head) grow()
    }

    public fun isEmpty(): Boolean = head == tail

    public fun removeFirst(): T? {
        if (head == tail) return null
        val element = elements
        val result = element[head]
        element[head] = null // Release the slot
        head = (head + 1) and (elements.size - 1)
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
