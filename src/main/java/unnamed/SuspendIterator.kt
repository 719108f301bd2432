/*
 * An iterator whose hasNext() may suspend; both functions are operators, so a for loop inside a
 * coroutine can use it.
 */
package unnamed

interface SuspendIterator<E> {
    suspend operator fun hasNext(): Boolean
    operator fun next(): E
}
