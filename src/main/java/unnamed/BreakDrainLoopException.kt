/*
 * A Throwable that carries a DecodeResult reason, Idle by default, with an optional message and
 * cause.
 */
package unnamed

import com.quavetia.plugin.media.codec.decoder.DecodeResult

data class BreakDrainLoopException(
    val reason: DecodeResult = DecodeResult.Idle,
    override val message: String? = null,
    override val cause: Throwable? = null
) : Throwable()
