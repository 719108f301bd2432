/*
 * Records context elements with their saved states in fixed-size arrays through push, then
 * resumeAll hands each saved state back to its element's restoreState, walking from the highest
 * slot down to slot zero.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

/**
 * Holds context elements together with their saved states and restores them in reverse order.
 */
internal class ContinuationStack(
    @JvmField
    val context: CoroutineContext,
    size: Int
) {
    private var size = 0
    /**
     * The initializer reads the constructor parameter size, not the property, so both arrays get
     * the capacity given at construction and push must be called at most that many times.
     */
    private val values = arrayOfNulls<Any>(size)
    private val continuations = arrayOfNulls<ContextStateElement<Any?>>(size)

    fun push(element: ContextStateElement<*>, state: Any?) {
        val size = this.size
        values[size] = state
        continuations[size] = element as ContextStateElement<Any?>
        this.size = size + 1
    }

    fun resumeAll(context: CoroutineContext) {
        var i = continuations.size - 1
        if (i < 0) return
        while (true) {
            // Each slot is read with !!, so every slot up to the array capacity must have been
            // filled by push before this runs.
            continuations[i]!!.restoreState(context, values[i])
            if (i - 1 < 0) return
            i--
        }
    }
}
