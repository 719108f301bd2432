package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Scope coroutine whose context carries [DispatcherKey]. A saved context and thread-local value
 * are restored before the continuation is resumed.
 */
internal class ThreadLocalCoroutine<T>(
    context: CoroutineContext,
    uCont: Continuation<T>
) : ContinuationImpl2<T>(
    (if (context[DispatcherKey] == null) context + DispatcherKey else context),
    uCont
) {
    /**
     * Per-instance ThreadLocal, so a saved context is seen only by the thread that saved it.
     */
    private val threadLocalContext = ThreadLocal<Pair<CoroutineContext, Any?>>()

    override fun afterResume(result: Any?) {
        // A context saved via saveContext is restored and cleared before the delegate's state is
        // installed.
        threadLocalContext.get()?.let { (context, value) ->
            ThreadContextKt.restoreThreadContext(context, value)
            threadLocalContext.set(null)
        }
        val result = ResultStateKt.recoverResult(result, delegate)

        val context = delegate.context
        val state = ThreadContextKt.updateThreadContext(context, null)
        val newContinuation =
            if (state !== ThreadContextKt.NO_THREAD_ELEMENTS) {
                CoroutineContextUtils.updateThreadContext(delegate, context, state)
            } else null
        try {
            delegate.resumeWith(result)
        } finally {
            // The delegate's thread context is restored unless another continuation took over the
            // state without a saved context; consumeThreadLocal clears that saved context.
            if (newContinuation == null || newContinuation.consumeThreadLocal()) {
                ThreadContextKt.restoreThreadContext(context, state)
            }
        }
    }


    /**
     * Clears the saved context; returns `true` if one was set.
     */
    fun consumeThreadLocal(): Boolean {
        if (threadLocalContext.get() !== null) {
            threadLocalContext.set(null)
            return true
        }
        return false
    }

    /**
     * Saves the [context] and thread-local [value] so they are restored when this coroutine resumes.
     */
    fun saveContext(context: CoroutineContext, value: Any?) {
        threadLocalContext.set(context to value)
    }
}
