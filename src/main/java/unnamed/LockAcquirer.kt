/*
 * Callable object that acquires VideoDecoder2's lock, waiting interruptibly; LockReleaser undoes
 * it.
 */
package unnamed

import com.quavetia.plugin.media.codec.decoder.VideoDecoder2

internal object LockAcquirer : () -> Unit {
    override fun invoke() {
        VideoDecoder2.lock.lockInterruptibly()
    }
}
