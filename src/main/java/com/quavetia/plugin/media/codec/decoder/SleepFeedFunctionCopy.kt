/*
 * Identical to SleepFeedFunction: every invocation calls the receiver's sleepFeed.
 */
package com.quavetia.plugin.media.codec.decoder

internal class SleepFeedFunctionCopy(private val receiver: VideoFileDecoder) : Function0<Unit> {
    override fun invoke() {
        receiver.sleepFeed()
    }
}
