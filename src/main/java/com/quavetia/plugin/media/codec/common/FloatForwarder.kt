/*
 * Passes each float unchanged to the wrapped callback, so it can be handed around as a function
 * object.
 */
package com.quavetia.plugin.media.codec.common

internal class FloatForwarder(
    private val callback: (Float) -> Unit
) : (Float) -> Unit {
    fun forward(value: Float) = callback(value)

    override fun invoke(value: Float) = forward(value)
}
