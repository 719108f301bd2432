/*
 * A Continuation that can also be resumed through try-style calls returning Any?, resumed with an
 * exception, or given a handler that receives the cancellation cause.
 */
package unnamed

import kotlin.coroutines.Continuation

public interface CancellableContinuation<in T> : Continuation<T> {
    public fun completeResume(token: Any)
    public fun tryResume(value: T, idempotent: Any? = null): Any?
    public fun invokeOnCancellation(handler: (cause: Throwable) -> Unit)
    public fun tryResumeWithException(exception: Throwable): Any?
    public fun n(value: T, idempotent: Any?, onCancellation: (Throwable) -> Unit): Any?
    public fun resumeUndispatched(dispatcher: nu5, value: T)
    public fun r(value: T, onCancellation: (cause: Throwable) -> Unit)
    public fun v(): Boolean
}
