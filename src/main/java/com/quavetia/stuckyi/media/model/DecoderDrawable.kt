package com.quavetia.stuckyi.media.model

/**
 * A trim that the decoder's frame pass can draw: whether it is drawn with the decoded media (rather
 * than over the whole output), and whether it is sized to the surface instead of the media.
 */
interface DecoderDrawable {
    fun renderOnSurfaceSize(): Boolean
    fun isDecoderDrawable(): Boolean
}
