/*
 * Ignores both the time and frame-rate arguments and always returns 0.
 */
package com.quavetia.plugin.media.codec.decoder

internal object ZeroLongFunction : Function2<Long, Int, Long> {
    override fun invoke(timeUs: Long, frameRate: Int): Long {
        return 0
    }
}
