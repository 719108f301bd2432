/*
 * Starts suspend blocks with a receiver on the current thread, without dispatching, by calling the
 * block's continuation-passing form directly. When the block returns a value instead of
 * suspending, the caller completes the continuation itself. The two start functions differ only in
 * whether a context-held value is swapped around the call. runUndispatched instead feeds the
 * outcome to the coroutine's own state handling and returns the resulting value to its caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Invokes the block directly and resumes the completion unless it suspended.
@Suppress("UNCHECKED_CAST")
fun <R, T> startCoroutineWithContext(
    function: suspend R.() -> T,
    receiver: R,
    continuation: Continuation<T>
) {
  val completion = probeCoroutineCreated(continuation)
  val result = try {
    val context = continuation.context
    // The value returned here is restored through e26.a in the finally block, so the restore
    // happens even when the block throws.
    val oldCompletion = e26.c(context, null)
    try {
      (function as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
    } finally {
      e26.a(context, oldCompletion)
    }
  } catch (e: Throwable) {
    // Exceptions thrown synchronously by the block go to the continuation instead of propagating
    // to the caller, and the return prevents a second resume.
    completion.resumeWithException(e)
    return
  }
  // A suspended block resumes the completion itself later, so resuming here as well would resume
  // it twice.
  if (result !== COROUTINE_SUSPENDED) {
    completion.resume(result as T)
  }
}

@Suppress("UNCHECKED_CAST")
fun <R, T> startCoroutineDirect(
    function: suspend R.() -> T,
    receiver: R,
    continuation: Continuation<T>
) {
  val completion = probeCoroutineCreated(continuation)
  val result = try {
    (function as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
  } catch (e: Throwable) {
    completion.resumeWithException(e)
    return
  }
  if (result !== COROUTINE_SUSPENDED) {
    completion.resume(result as T)
  }
}

// Runs the block in the caller's frame and completes the coroutine with its outcome.
@Suppress("UNCHECKED_CAST")
fun <T, R> runUndispatched(coroutine: y16<T>, receiver: R, block: suspend R.() -> T): Any? {
  val result = try {
    (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, coroutine)
  } catch (e: Throwable) {
    // A thrown exception becomes the result value, so it follows the same completion path as a
    // normal return.
    fu5(e)
  }
  if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
  val state = coroutine.r0(result)
  if (state === nw5.b) return COROUTINE_SUSPENDED
  // A failed final state is rethrown in the caller's frame. When xu5.d() holds and the delegate is
  // a stack frame, the cause first passes through z16.a.
  if (state is fu5) {
    val cause = state.a
    val delegate = coroutine.i
    throw if (xu5.d() && delegate is CoroutineStackFrame) z16.a(cause, delegate) else cause
  }
  return nw5.h(state)
}
