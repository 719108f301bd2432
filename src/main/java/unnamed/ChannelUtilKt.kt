/*
 * Cancels a channel after its consumer fails, always passing cancel a CancellationException or
 * null.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel

@PublishedApi
internal fun Channel<*>.cancelConsumed(cause: Throwable?) =
        cancel(cause?.let {
            // Other causes are wrapped so the original failure stays attached as the cause.
            it as? CancellationException ?: kotlinx.coroutines.CancellationException(
                "Channel was consumed, consumer had failed", it)
        })
