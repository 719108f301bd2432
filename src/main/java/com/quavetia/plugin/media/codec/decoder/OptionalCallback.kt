/*
 * Invokes the wrapped callback when present; null makes it a no-op.
 */
package com.quavetia.plugin.media.codec.decoder

private class OptionalCallback(private val callback: ((() -> Unit))?) : () -> Unit {
    override fun invoke() = callback?.invoke() ?: Unit
}
