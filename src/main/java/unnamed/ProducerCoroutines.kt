/*
 * Launches producer coroutines that send into a Channel2, and lets a producer wait until its
 * channel closes. produce fixes suspending overflow, default start and no completion handler, then
 * calls produceInternal. That function builds the channel and derives the context from the holder,
 * then wraps both in a ProducerCoroutine and starts block on it.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.experimental.ExperimentalTypeInference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Suspends until the [invokeOnClose] callback of this producer fires and then runs [block],
 * also when the wait ends with an exception.
 */
suspend fun ProducerScope<*>.awaitClose2(block: () -> Unit) {
    // Comparing the context's Job with this scope rejects calls from any other coroutine,
    // including a child launched inside the producer.
    check(coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        // The close callback resumes the wait with Unit, while cancelling the producer ends it
        // with an exception; in both cases the finally block still runs block.
        suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
            val cont = CancellableContinuationImpl<Unit>(uCont.intercepted(), 1)
            cont.initCancellability()
            invokeOnClose { cont.resume(Unit) }
            cont.getResult()
        }
    } finally {
        block()
    }
}

/**
 * Starts a producer coroutine running [block] and returns the channel it sends to.
 */
@OptIn(ExperimentalTypeInference::class)
fun <E> CoroutineContextHolder.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    @BuilderInference block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> =
    produceInternal(
        context,
        capacity,
        onBufferOverflow = BufferOverflow.SUSPEND,
        start = CoroutineStart.DEFAULT,
        onCompletion = null,
        block
    )


@OptIn(ExperimentalTypeInference::class)
fun <E> CoroutineContextHolder.produceInternal(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((Throwable?) -> Unit)? = null,
    @BuilderInference block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    val channel: Channel<E> = Channel2(
        capacity = capacity,
        onBufferOverflow = onBufferOverflow
    )
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine<E>(
        newContext,
        channel
    )
    // Registered before start, so the handler is in place even if the coroutine finishes right
    // away.
    if (onCompletion != null) {
        coroutine.invokeOnCompletion(onCompletion)
    }
    // The coroutine is passed as receiver, so block runs with it as its ProducerScope, and the
    // same object is returned as the consumer's ReceiveChannel.
    coroutine.start(start, coroutine, block)
    return coroutine
}
