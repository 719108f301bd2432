/*
 * Accepts an optional integer and does nothing, for callers that need an (Int?) -> Unit callback.
 */
package com.quavetia.plugin.media.codec.common

internal object NoOpIntegerConsumer : (Int?) -> Unit {
    fun consume(payload: Int?) {}

    override fun invoke(payload: Int?) = consume(payload)
}
