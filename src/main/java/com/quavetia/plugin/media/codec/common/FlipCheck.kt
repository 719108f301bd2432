package com.quavetia.plugin.media.codec.common

/**
 * A clip's flip as bit flags: bit 0 mirrors it left to right, bit 1 upside down.
 */
object FlipCheck {
    const val FLIP_HORIZONTAL = 1
    const val FLIP_VERTICAL = 2

    fun isFlipHorizontal(flip: Int): Boolean = flip and FLIP_HORIZONTAL != 0

    fun isFlipVertical(flip: Int): Boolean = flip and FLIP_VERTICAL != 0

    fun flipHorizontal(flip: Int): Int = flip xor FLIP_HORIZONTAL

    fun flipVertical(flip: Int): Int = flip xor FLIP_VERTICAL
}
