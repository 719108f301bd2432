package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Turns an internally stored [fu5] state back into a failed [Result], restoring its stack trace
 * when [xu5.d] allows it; any other state becomes a successful [Result].
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any?.recoverResult(
    uCont: Continuation<T>
): Result<T> =
        if (this is fu5) {
            val exception = a
            // The stack trace is rebuilt only when xu5.d() is true and the continuation is a
            // CoroutineStackFrame; otherwise the stored exception is used as is.
            val recovered = if (xu5.d() && uCont is CoroutineStackFrame)
                z16.a(exception, uCont) else exception
            Result.failure(recovered)
        }
        else {
            // Any state that is not fu5, null included, is treated as the value, through an
            // unchecked cast.
            Result.success(this as T)
        }

/** Converts the result into a state, wrapping a success in [gu5] when a handler is given. */
internal fun <T> Result<T>.toStateWithHandler(resume: ((Throwable)->Unit)?=null): Any? =
    fold({ if (resume != null) gu5(it, resume) else it }, { fu5(it) })

/** Converts the result into a state, restoring the stack trace of a failure when [xu5.d] allows it. */
internal fun <T> Result<T>.toState(
        uCont: ut5<*>
    ): Any? =
    fold({ it }, { exception ->
        fu5(
                if (xu5.d() && uCont is CoroutineStackFrame)
                    z16.a(exception, uCont)
                else
                    exception
        )
    })
