/*
 * A no-argument function that calls the receiver decoder's sleepFeed on each invocation.
 */
package com.quavetia.plugin.media.codec.decoder

internal class SleepFeedFunction(private val receiver: VideoFileDecoder) : Function0<Unit> {
    override fun invoke() {
        receiver.sleepFeed()
    }
}
