package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellableContinuation

internal fun CancellableContinuation<*>.attachDisposeHandle(handle: ResourceDisposable) =
        invokeOnCancellation(DisposeOnCancel(handle))

// Plain continuations get mode 1; a dispatched one whose reusable instance can't be claimed gets mode 2
internal fun <T> Continuation<T>.getOrCreateCancellable(): CancellableContinuation2<T> {
    if (this !is DispatchedContinuation) return CancellableContinuation2(this, 1)
    // A reused instance is returned only if it reports isReusable; otherwise a new one is built.
    return reusableCancellable()?.takeIf { it.isReusable }
        ?: CancellableContinuation2(this, 2)
}

internal fun CancellableContinuation<*>.attachResumeHandler(
    removeHandler: CancellableCont
) = invokeOnCancellation(RemoveOnCancelHandler(removeHandler))
