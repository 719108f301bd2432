/*
 * Element that stores its own index and its owning IndexedHeap, or null.
 */
package unnamed

interface Indexed {
    fun getIndex(): Int
    fun setIndex(index: Int)

    fun getParent(): IndexedHeap<*>?
    fun setParent(parent: IndexedHeap<*>?)
}
