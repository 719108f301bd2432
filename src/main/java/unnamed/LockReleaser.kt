/*
 * Callable object that releases VideoDecoder2's lock, undoing what LockAcquirer took.
 */
package unnamed

import com.quavetia.plugin.media.codec.decoder.VideoDecoder2

internal object LockReleaser : () -> Unit {
    override fun invoke() {
        VideoDecoder2.lock.unlock()
    }
}
