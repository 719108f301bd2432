/*
 * Checks membership of an id in a list, incrementing a shared call counter and adding each scan's
 * nanoTime duration to a shared Ref total.
 */
package unnamed

import kotlin.jvm.internal.Ref

private class TimedIdMatcher(
    private val callCount: Ref.IntRef,
    private val ids: List<Long>,
    private val elapsedNanos: Ref.LongRef,
) : (Long) -> Boolean {
    fun containsId(id: Long): Boolean {
        callCount.element++
        val startNanos = System.nanoTime()
        val contains = ids.any { it == id }
        elapsedNanos.element += System.nanoTime() - startNanos
        return contains
    }

    override fun invoke(id: Long): Boolean {
        return containsId(id)
    }
}
