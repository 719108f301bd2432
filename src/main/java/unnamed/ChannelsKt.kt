/*
 * Maps a capacity and overflow policy to a channel: 0 is rendezvous, -1 conflated, Int.MAX_VALUE
 * unlimited, -2 a default-sized buffer, and any other value a buffer of that size.
 */
package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.RendezvousChannel

public fun <E> Channel2(
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    onUndeliveredElement: ((E) -> Unit)? = null
): Channel2<E> =
    when (capacity) {
        0 -> { // rendezvous
            // A dropping policy needs a slot to drop from, so it gets a one-element buffer.
            if (onBufferOverflow == BufferOverflow.SUSPEND)
                RendezvousChannel(onUndeliveredElement)
            else
                BufferedChannel(1, onBufferOverflow, onUndeliveredElement)
        }
        -1 -> { // conflated
            require(onBufferOverflow == BufferOverflow.SUSPEND) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            ConflatedChannel(onUndeliveredElement)
        }
        Int.MAX_VALUE -> UnlimitedChannel(onUndeliveredElement) // ignores onBufferOverflow
        -2 -> BufferedChannel(
            if (onBufferOverflow == BufferOverflow.SUSPEND) Channel2.Factory.defaultBufferCapacity else 1,
            onBufferOverflow, onUndeliveredElement
        ) // uses default capacity with SUSPEND
        else -> {
            // A single slot that drops the oldest keeps only the latest element, which is
            // conflation.
            if (capacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST)
                ConflatedChannel(onUndeliveredElement)
            else
                BufferedChannel(capacity, onBufferOverflow, onUndeliveredElement)
        }
    }
