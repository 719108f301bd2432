/*
 * A no-argument function that returns the constant 1L on every call.
 */
package com.quavetia.plugin.media.codec.decoder

internal object OneLongSupplier : Function0<Long> {
    override fun invoke(): Long {
        return 1
    }
}
