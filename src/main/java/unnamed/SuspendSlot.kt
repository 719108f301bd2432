/*
 * Keeps one suspension slot in _state, changed atomically through STATE, that one coroutine waits
 * on and another caller releases. a() claims a free slot by storing the qz5.b() marker. await()
 * swaps that marker for its continuation, or resumes at once if it finds qz5.c(). release() turns
 * qz5.b() into qz5.c(), or resumes a stored continuation and puts qz5.b() back. b() frees the slot
 * by resetting it to null.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

internal class SuspendSlot : xz5<pz5<*>>() {

    @JvmField
    @Volatile
    var _state: Any? = null

    override fun a(alloced: pz5<*>): Boolean {
        if (_state != null) return false
        _state = qz5.b()
        return true
    }

    suspend fun await() {
        suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
            val cont = vt5<Unit>(continuation.intercepted(), 1)
            cont.B()
            if (xu5.a() && _state is vt5<*>) throw AssertionError()
            // A failed CAS means release() has already replaced the marker, so the coroutine
            // resumes right away instead of waiting.
            if (!STATE.compareAndSet(this, qz5.b(), cont)) {
                if (xu5.a() && _state != qz5.c()) throw AssertionError()
                cont.resume(Unit)
            }
            cont.x()
        }
    }

    override fun b(alloced: pz5<*>): Array<Continuation<Unit>> {
        _state = null
        return wz5.a
    }

    fun release(): Unit {
        loop@ while (true) {
            val state = _state ?: break@loop // not allocated or freed
            if (state == qz5.c()) break@loop // already released
            if (state == qz5.b()) {
                if (STATE.compareAndSet(this, state, qz5.c())) break@loop // released w/o suspension
                continue@loop // retry on failed CAS
            } else {
                if (STATE.compareAndSet(this, state, qz5.b())) {
                    (state as vt5<Unit>).resume(Unit)
                    break@loop
                }
            }
        }
    }

    /**
     * Stores qz5.b() unconditionally and reports whether a release had arrived (qz5.c()) before
     * the claim.
     */
    fun tryClaim(): Boolean {
        val oldState = STATE.getAndSet(this, qz5.b())!!
        if (xu5.a() && oldState is vt5<*>) throw AssertionError()
        return oldState == qz5.c()
    }

    companion object {
        @JvmField
        val STATE: AtomicReferenceFieldUpdater<SuspendSlot, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(SuspendSlot::class.java, Any::class.java, "_state")
    }
}
