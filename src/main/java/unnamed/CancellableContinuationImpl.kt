/*
 * Counts a ChildCancelledException as a cancellation cause without calling cancelWithCause; any
 * other throwable counts only if cancelWithCause returns true.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class CancellableContinuationImpl<T>(
  context: CoroutineContext,
  uCont: Continuation<T>
) : Continuation2<T>(context, uCont) {

  override fun isCancellationCause(e: Throwable): Boolean {
    return e is ChildCancelledException || cancelWithCause(e)
  }
}
