/*
 * Drains a channel into the consumer until it closes, rethrowing any close cause or consumer
 * failure, then optionally passes that failure, or null, to the channel's resume.
 */
package unnamed

import kotlinx.coroutines.channels.Channel

private suspend fun <T> collectInternal(consumer: ValueConsumer<in T>, channel: Channel<T>, resumeChannel: Boolean) {
    consumer.validate()
    var cause: Throwable? = null
    try {
        while (true) {
            val result = channel.receiveOrClosed()
            if (result.isClosed) {
                result.closeCause?.let { throw it }
                break
            }
            consumer.consume(result.value)
        }
    } catch (e: Throwable) {
        // The cause is kept so the finally block can hand it to resume before rethrowing.
        cause = e
        throw e
    } finally {
        // Hand the channel back with the failure cause, if any
        if (resumeChannel) channel.resume(cause)
    }
}

suspend fun <T> collect(consumer: ValueConsumer<in T>, channel: Channel<T>) {
    collectInternal(consumer, channel, true)
}
