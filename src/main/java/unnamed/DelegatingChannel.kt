/*
 * Runs a coroutine job that is also a Channel2, forwarding every channel operation to the wrapped
 * channel. Cancelling the job cancels the wrapped channel with the same exception, so consumers of
 * either side observe one cancellation.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ChannelResult

public open class DelegatingChannel<E>(parentContext: CoroutineContext,
                                       private val channel: Channel2<E>,
                                       active: Boolean,
                                       parentJob: Boolean):
    ContextCoroutine<Unit>(parentContext, active, parentJob), Channel2<E> {

    protected val delegate: Channel2<E> get() = channel

    final override fun cancel(cause: CancellationException?) {
        // A second cancel does nothing, so the wrapped channel is never cancelled twice through
        // this path.
        if (isCancelled) return
        // A null cause is replaced by a JobCancellationException that names this job as its
        // source.
        cancelWithCause((cause ?: JobCancellationException(jobCancellationMessage(), null, this)))
    }

    override fun cancelWithCause(cause: Throwable) {
        // The wrapped channel is cancelled first, then finishCancel completes this coroutine's
        // side with the identical exception.
        val exception = cause.toCancellationException()
        channel.cancel(exception)
        finishCancel(exception)
    }

    /**
     * Returns this object itself typed as the channel, not the wrapped channel.
     */
    fun asChannel(): Channel2<E> = this

    override val onReceive: SelectClause<E> get() = channel.onReceive
    override val onReceiveCatching: SelectClause<ChannelResult<E>> get() = channel.onReceiveCatching

    public override fun poll(): ChannelResult<E> {
        return channel.poll()
    }

    override fun iterator(): ChannelIterator<E> {
        return channel.iterator()
    }

    override suspend fun receiveCatching(): ChannelResult<E> {
        return channel.receiveCatching()
    }

    /**
     * Closing affects only the wrapped channel; the coroutine job itself is not cancelled.
     */
    override fun close(cause: Throwable?): Boolean {
        return channel.close(cause)
    }

    override fun invokeOnClose(handler: (Throwable?) -> Unit) {
        return channel.invokeOnClose(handler)
    }

    override fun trySend(element: E): ChannelResult<Unit> {
        return channel.trySend(element)
    }

    override suspend fun send(element: E) {
        channel.send(element)
    }

    override val isClosedForSend: Boolean
        get() = channel.isClosedForSend
}
