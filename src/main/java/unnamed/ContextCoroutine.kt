/*
 * Coroutine base that is both the Job and the Continuation of its body, with a context formed from
 * the parent context plus itself. It can attach to the parent Job at construction. resumeWith
 * turns the result into a state, and the final value reaches onCompletionValue, which sends a
 * CompletionState to onCompletionFailure and anything else to onSuccess.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

abstract class ContextCoroutine<in T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : JobUtils(active), Job, Continuation<T>, CoroutineContextHolder {

    init {
        if (initParentJob) {
            attachToParent(parentContext[Job.Key])
        }
    }

    final override val context: CoroutineContext = parentContext + this

    final override fun onCancelled(cause: Throwable) {
        context.handleCoroutineException(cause)
    }

    protected override fun nameString(): String =
        "${getClassSimpleName(this)} was cancelled"

    public fun <R> startCoroutine(start: CoroutineStart, receiver: R, function: (R, Continuation<T>) -> Any?) {
        start(function, receiver, this)
    }

    override fun isCompletedNow(): Boolean = super.isCompletedNow()

    override val coroutineContext: CoroutineContext get() = context

    final override fun resumeWith(result: Result<T>) {
        val state = makeCompletingOnce(result.toState())
        // A SUSPENDED state means nothing is delivered now; any other state goes to
        // resumeWithValue, which by default calls complete.
        if (state === SUSPENDED) {
            return
        }
        resumeWithValue(state)
    }

    override fun debugTag(): String? {
        val contextName = context.coroutineName ?: return super.debugTag()
        return "\"$contextName\":${super.debugTag()}"
    }

    final override fun onCompletionValue(value: Any?) = when (value) {
        //失败类型
        is CompletionState -> onCompletionFailure(value.cause, value.isHandled)
        //成功类型
        else -> {
            @Suppress("UNCHECKED_CAST")
            onSuccess(value as T)
        }
    }

    protected open fun onCompletionFailure(cause: Throwable, handled: Boolean): Unit = Unit
    protected open fun onSuccess(value: T): Unit = Unit
    protected open fun resumeWithValue(state: Any?) {
        complete(state)
    }

}
