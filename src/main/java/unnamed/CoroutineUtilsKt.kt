/*
 * Starts and resumes coroutines through their interceptor with resumeCancellable, sending any
 * exception thrown while doing so to a given continuation as a failure before rethrowing it.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

public fun Continuation<Unit>.resumeSafely(context: Continuation<*>) {
    try {
        intercepted().resumeCancellable(Result.success(Unit))
    } catch (e: Throwable) {
        // The failure goes to context, not the receiver, and resumeWithException rethrows it
        // afterwards.
        context.resumeWithException(e)
    }
}

// Fails the continuation with the exception, then rethrows it
private fun Continuation<*>.resumeWithException(exception: Throwable): Nothing {
    resumeWith(Result.failure(exception))
    throw exception
}

public fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) {
    try {
        // Created unintercepted, then wrapped by the context's interceptor before its first
        // resume.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellable(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}
