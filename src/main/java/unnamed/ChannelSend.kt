package unnamed

internal object ChannelSend {
    /**
     * Tries a non-suspending send first; if that fails, blocks the current thread until the element is sent.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun <E> send(
        channel: ChannelOps<E>,
        element: E
    ): SendResult<Unit> {
        // The fast path returns without blocking when the channel accepts the element at once.
        val result = channel.trySend(element)
        if (!result.isFailure) {
            return SendResult.success(Unit)
        }
        return awaitBlocking {
            // Any exception from send is caught and returned as a closed result with its cause
            // rather than thrown.
            val sendOutcome = runCatching { channel.send(element) }
            if (sendOutcome.isSuccess) {
                SendResult.success(Unit)
            } else {
                SendResult.closed(sendOutcome.exceptionOrNull())
            }
        }
    }
}
