/*
 * A ChannelBase variant whose offerInternal alternates between the base offer and sendBuffered
 * until the element is taken, buffered or refused as closed. completeResume walks the waiters in a
 * token, handing suspended senders' elements to onUndeliveredElement and resuming other waiters
 * with the Closed value; its four state flags are final constants.
 */
package unnamed

open class UndeliveredHandlingChannel<E>(
    onUndeliveredElement: ((E) -> Unit)?
) : ChannelBase<E>(onUndeliveredElement) {

    override fun offerInternal(element: E): Any? {
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === ChannelSentinels.OFFER_SUCCESS -> return ChannelSentinels.OFFER_SUCCESS
                result === ChannelSentinels.OFFER_FAILED -> {
                    // When the direct offer fails, the element goes to sendBuffered; a null result
                    // means it was buffered, so the offer reports success.
                    val receive = sendBuffered(element)
                    when {
                        receive == null -> return ChannelSentinels.OFFER_SUCCESS
                        receive is Closed<*> -> return receive
                        else -> { } // a receiver was waiting, retry the offer
                    }
                }

                result is Closed<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }

    override fun completeResume(token: Any?, closed: Closed<*>) {
        // The token holds nothing, a single waiter, or an ArrayList of waiters.
        if (token == null) return
        var deliveryException: ThumbnailException? = null
        when (token) {
            is ArrayList<*> -> {
                // Walks the list from last to first; each callCatching call receives the exception
                // so far and its result replaces it.
                for (i in token.indices.reversed()) {
                    val cont = token[i] as CoroutineTask
                    when (cont) {
                        is SendChannelBase.Resumption -> {
                            deliveryException = onUndeliveredElement?.let {
                                UndeliveredElements.callCatching(it, cont.element, deliveryException)
                            }
                        }

                        else -> cont.subscribe(closed)
                    }
                }
            }

            else -> {
                val cont = token as CoroutineTask
                when (cont) {
                    is SendChannelBase.Resumption -> {
                        deliveryException = onUndeliveredElement?.let {
                            UndeliveredElements.callCatching(it, cont.element, null)
                        }
                    }

                    else -> cont.subscribe(closed)
                }
            }
        }
        // The collected exception is thrown only after every waiter is handled, so one failing
        // callback does not skip the rest.
        deliveryException?.let { throw it }
    }

    /**
     * These flags are final, so subclasses cannot change how ChannelBase judges this channel's
     * fullness, send state and buffer.
     */
    final override fun isFullImpl(): Boolean = true
    final override fun isClosedForSendImpl(): Boolean = true
    final override fun isBufferEmptyImpl(): Boolean = false
    final override val isBufferAlwaysEmpty: Boolean get() = false
}
