/*
 * Tests whether an id is in a list, counting each call and adding each scan's nanoTime duration to
 * Ref counters shared with the caller.
 */
package unnamed

import kotlin.jvm.internal.Ref

private class ContainsIdTimed(
    private val callCount: Ref.IntRef,
    private val ids: List<Long>,
    private val elapsedNanos: Ref.LongRef,
) : (Long) -> Boolean {
    fun checkContains(id: Long): Boolean {
        callCount.element++
        val startNanos = System.nanoTime()
        val contains = ids.any { it == id }
        elapsedNanos.element += System.nanoTime() - startNanos
        return contains
    }

    override fun invoke(id: Long): Boolean {
        return checkContains(id)
    }
}
