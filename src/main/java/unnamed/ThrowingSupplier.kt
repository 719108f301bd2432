/*
 * Returns a value on demand and may fail with a decoder exception.
 */
package unnamed

import com.quavetia.plugin.media.codec.decoder.DecoderException

interface ThrowingSupplier<T> {
    @Throws(DecoderException::class)
    fun get(): T
}
