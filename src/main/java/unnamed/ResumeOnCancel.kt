/*
 * Resumes the wrapped continuation with Unit when invoked, whatever cause it gets, null included.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeOnCancel(private val continuation: Continuation<Unit>) : JobDisposableHandle() {
    override fun invoke(cause: Throwable?) {
        continuation.resume(Unit)
    }
}
