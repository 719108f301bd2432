@file:JvmName("ContinuationDispatcher")

package unnamed

import kotlin.coroutines.Continuation

/**
 * Mode 4 resumes inline; so does a delegate that is not c16, or one whose cancellability differs
 * from hv.i.
 */
fun <T> dispatch(hv: hv5<T>, mode: Int) {
    if (xu5.a() && mode == -1) throw AssertionError() // invalid dispatcher mode
    val delegate = hv.b()
    val undispatched = mode == 4
    if (undispatched || delegate !is c16<*> || isCancellableMode(mode) != isCancellableMode(hv.i)) {
        // resume directly on the calling thread
        resumeWithResult(hv, delegate, undispatched)
    } else {
        val dispatcher = delegate.j
        val context = delegate.context
        if (dispatcher.j0(context)) {
            dispatcher.w(context, hv)
        } else {
            runInEventLoop(hv)
        }
    }
}

/**
 * Modes 1 and 2 are cancellable; only 2 is also atomic.
 */
fun isCancellableMode(mode: Int) = mode == 1 || mode == 2
fun isAtomicCancellableMode(mode: Int) = mode == 2

fun <T> resumeWithResult(hv: hv5<T>, delegate: Continuation<T>, undispatched: Boolean) {
    val state = hv.g()
    // The state is read once, so the failure check and the success value come from the same
    // snapshot.
    val exception = hv.c(state)
    val result =
            if (exception != null) Result.failure<T>(exception)
            else Result.success(hv.d<T>(state))
    if (undispatched) {
        val dc = delegate as c16<T> // this case only for undispatched continuations
        val continuation = dc.k
        val countOrElement = dc.m
        val context = continuation.context
        // switch the thread context to the continuation's before resuming it
        val oldValue = e26.c(context, countOrElement)
        val undispatchedCompletion = if (oldValue !== e26.a_4) mu5.g(continuation, context, oldValue) else null
        try {
            dc.k.resumeWith(result)
        } finally {
            if (undispatchedCompletion == null || undispatchedCompletion.V0()) {
                e26.a(context, oldValue)
            }
        }
    }
    else {
        // resumeWith
        delegate.resumeWith(result)
    }
}

// slow-path - use loop to process all continuations
private fun <T> runInEventLoop(hv: hv5<T>) {
    val eventLoop = ex5.a.b()
    if (eventLoop.s0()) {
        // unconfined loop already active: queue the task on it
        eventLoop.o0(hv)
    } else {
        // l0(true) in the finally block pairs with this call even when resuming throws.
        eventLoop.q0(true)
        try {
            resumeWithResult(hv, hv.b(), true)
            // process unconfined loop
            while (eventLoop.v0()) {
            }
        } catch (e: Throwable) {
            // Failures here go to hv.f instead of propagating to the caller.
            hv.f(e, null)
        } finally {
            eventLoop.l0(true)
        }
    }
}
