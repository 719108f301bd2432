/*
 * Interface that joins coroutine-context holding with channel operations and exposes an underlying
 * channel.
 */
package unnamed

interface SharedChannel<E> : CoroutineContextHolder, ChannelOps<E> {
    val channel: ChannelOps<E>
}
