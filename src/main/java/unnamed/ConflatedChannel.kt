/*
 * Keeps at most one pending element under a lock, so a newer send replaces an older one instead of
 * waiting. A send first tries to hand its element straight to a queued receiver, but only while
 * nothing is stored. Otherwise the element goes into the single slot, and any element it replaces
 * is passed to the undelivered-element callback. Polling takes the stored element and empties the
 * slot. Closing the channel also empties the slot, and the dropped element goes to the callback.
 */
package unnamed

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

open class ConflatedChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : BaseChannel<E>(onUndeliveredElement) {
    /**
     * The one-slot buffer is reported as never full, because a send always fits by overwriting the
     * stored element.
     */
    protected final override val isBufferAlwaysEmpty: Boolean get() = false
    protected final override val isBufferAlwaysFull: Boolean get() = false
    protected final override val isBufferFull: Boolean get() = false

    private val lock = ReentrantLock()
    /**
     * Holds the single pending element, or the EMPTY sentinel when nothing is stored; writes
     * happen only under lock.
     */
    private var value: Any? = ChannelSentinels.EMPTY

    /**
     * Swaps in the new value and returns any callback failure instead of throwing it, so callers
     * can throw after the update. Example: value A, send B, then the callback gets A and the value
     * becomes B.
     */
    private fun updateValueLocked(element: Any?): ThumbnailException? {
        val previous = value
        var undeliveredElementException: ThumbnailException? = null
        if (previous !== ChannelSentinels.EMPTY) {
            @Suppress("UNCHECKED_CAST")
            undeliveredElementException = onUndeliveredElement?.callUndeliveredElementCatchingThumbnail(previous as E)
        }
        value = element
        return undeliveredElementException
    }

    protected override fun offerInternal(element: E): Any {
        var result: Any? = null
        var receive: MessageChannel<E>? = null
        lock.withLock {
            result = closedForSend()
            if (result != null) return result!!
            // Waiting receivers are tried in queue order only when the slot is empty; a receiver
            // that yields no token is skipped and the next one is taken.
            if (value === ChannelSentinels.EMPTY) {
                loop@ while (true) {
                    val r = takeFirstReceiver()
                    when {
                        r == null -> break@loop
                        r is Resumption<*> -> return r
                        else -> {
                            val token = r.send(element, null)
                            if (token != null) {
                                if (assertionsEnabled && token !== ResumeTokens.RESUME_TOKEN) {
                                    throw AssertionError()
                                }
                                receive = r
                                return@withLock
                            }
                        }
                    }
                }
            }
            // No receiver took the element, so it is stored, overwriting any older one; a callback
            // failure is thrown only after the slot already holds the new element.
            val ret = updateValueLocked(element)
            if (ret != null) throw ret
            result = ChannelSentinels.OFFER_SUCCESS
            return result!!
        }
        receive!!.offer(element)
        return receive!!.poll()
    }

    protected override fun enqueueReceive(receive: AbstractSender<in E>): Boolean = lock.withLock {
        super.enqueueReceive(receive)
    }

    protected final override fun isEmpty(): Boolean = value === ChannelSentinels.EMPTY

    /**
     * Drops the stored element through the callback under lock, then runs the base close, and only
     * then rethrows any callback failure.
     */
    protected override fun closeChannel(z: Boolean) {
        var ret: ThumbnailException? = null
        lock.withLock {
            ret = updateValueLocked(ChannelSentinels.EMPTY)
        }
        super.closeChannel(z)
        if (ret != null) throw ret!!
    }

    protected override fun pollInternal(): Any? {
        lock.withLock {
            // When the slot is empty, returns the close marker if there is one and POLL_FAILED
            // otherwise; on success, clears the slot so each element is taken only once.
            return if (value === ChannelSentinels.EMPTY) closedForSend() ?: ChannelSentinels.POLL_FAILED
            else value.also { value = ChannelSentinels.EMPTY }
        }
    }

    protected override fun pollSelectInternal(select: ContinuationHolder<*>): Any? {
        lock.withLock {
            return if (value === ChannelSentinels.EMPTY) closedForSend() ?: ChannelSentinels.POLL_FAILED
            else {
                // If the select has already completed, the value stays in place for another taker.
                if (select.isCompleted()) return alreadySelected
                return value.also { value = ChannelSentinels.EMPTY }
            }
        }
    }

    protected override fun toStringInternal(): String {
        return "(value=${value})"
    }
}
