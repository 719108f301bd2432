package unnamed

import kotlin.BuilderInference
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Runs the block in a new scope tied to the caller's continuation; returns its result or the suspension marker.
suspend fun <R> buildWithScope(@BuilderInference block: suspend CoroutineContextHolder.() -> R): R =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        val coroutine = ScopedCoroutine(continuation.context, continuation)
        ScopeLauncher.startOrReturn(coroutine, coroutine, block)
    }


/**
 * The flow is cold: the block runs again for every call to a, with that call's consumer.
 */
inline fun <R> flowOf(noinline c: suspend CoroutineContextHolder.(ValueConsumer<R>) -> Unit): Flow2<R> = object :
    Flow2<R> {
    override suspend fun a(ry: ValueConsumer<R>) {
        buildWithScope { c(ry) }
    }
}
