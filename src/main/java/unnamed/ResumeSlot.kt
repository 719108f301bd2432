package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.JvmField

class ResumeSlot : xz5<lz5<*>>() {
    @JvmField
    var index: Long = -1

    @JvmField
    var continuation: Continuation<Unit>? = null

    /** Claims this slot for the given flow; returns `false` if it is already in use. */
    override fun a(lz: lz5<*>): Boolean {
        if (index >= 0) return false
        index = lz.V()
        return true
    }

    /** Frees this slot and returns the continuations the flow hands back for its former index. */
    override fun b(lz: lz5<*>): Array<Continuation<Unit>?> {
        // This non-negative index check runs only when xu5.a() returns true.
        if (xu5.a() && !(index >= 0)) throw AssertionError()
        // Copied before the reset so U receives the slot's former index.
        val freeIndex = index
        index = -1L
        continuation = null
        return lz.U(freeIndex)
    }
}
