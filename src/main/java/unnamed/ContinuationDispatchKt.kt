/*
 * Resumes a continuation in one of three ways when it is a c16: hands it to j.w when j.j0(context)
 * is true, queues it with o0 on the loop from ex5.b() when s0() is true, or runs it at once on the
 * current thread. Any other continuation is resumed directly with resumeWith. Both handoff paths
 * store the pending value in l and set i to 1 before passing this on. The in-place paths enclose
 * their work in q0(true) and l0(true) and keep calling v0() until it returns false.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlin.jvm.JvmField

val UNDEFINED = a26("UNDEFINED")

@JvmField
val REUSABLE_CLAIMED = a26("REUSABLE_CLAIMED")

internal fun <T> Continuation<T>.resumeCancellable(
    result: Result<T>, function: ((Throwable) -> Unit)? = null
) = when (this) {
    is c16 -> {
        val state = ju5.b(result, function)
        // The value and flag are set before the handoff, so the receiver of this continuation
        // finds them already stored.
        if (j.j0(context)) {
            l = state
            i = 1
            j.w(context, this)
        } else {
            DebugConfig.checkAssertions()
            val eventLoop = ex5.b()
            if (eventLoop.s0()) {
                l = state
                i = 1
                eventLoop.o0(this)
            } else {
                // Opened here and closed by l0(true) in the finally block, so the closing call
                // runs even when resuming throws.
                eventLoop.q0(true)
                try {
                    val job = context[ew5.f]
                    // When a job is present and c() is false, the continuation resumes with that
                    // job's cause instead of the result.
                    val cancelled = if (job != null && !job.c()) {
                        val cause = job.u()
                        a(state, cause)
                        resumeWithException(cause)
                        true
                    } else {
                        false
                    }
                    if (!cancelled) {
                        val delegate = k
                        val countOrElement = m
                        val delegateContext = delegate.context
                        val oldValue = e26.c(delegateContext, countOrElement)
                        // The context element is restored only when e26.c returned a real old
                        // value and the undispatched check allows it.
                        val undispatched = if (oldValue !== e26.a_4) {
                            mu5.g(delegate, delegateContext, oldValue)
                        } else {
                            null
                        }
                        try {
                            k.resumeWith(result)
                        } finally {
                            if (undispatched == null || undispatched.V0()) {
                                e26.a(delegateContext, oldValue)
                            }
                        }
                    }
                    // Drains whatever the resumed code queued before the loop is closed.
                    while (eventLoop.v0()) {}
                } catch (e: Throwable) {
                    // Any exception from resuming or draining goes to f rather than out to the
                    // caller.
                    f(e, null)
                } finally {
                    eventLoop.l0(true)
                }
            }
        }
    }
    else -> resumeWith(result)
}

// Returns true only when the continuation was queued on the event loop
internal fun c16<Unit>.resumeUnconfined(): Boolean {
    DebugConfig.checkAssertions()
    val eventLoop = ex5.b()
    return when {
        // Returns false without running anything when t0() is true.
        eventLoop.t0() -> false
        eventLoop.s0() -> {
            l = Unit
            i = 1
            eventLoop.o0(this)
            true
        }
        else -> {
            // Runs inline on this thread, then drains the queue; the result is false either way.
            eventLoop.q0(true)
            try {
                run()
                while (eventLoop.v0()) {}
            } catch (e: Throwable) {
                f(e, null)
            } finally {
                eventLoop.l0(true)
            }
            false
        }
    }
}
