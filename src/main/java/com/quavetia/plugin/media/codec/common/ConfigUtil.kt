package com.quavetia.plugin.media.codec.common

import android.util.Size

/**
 * Side lengths the decoders size their output by.
 */
object ConfigUtil {
    /**
     * The shorter side of the screen, which limits a preview frame's short side.
     */
    fun fitSize(screenSize: Size): Int = minOf(screenSize.width, screenSize.height)

    fun maxSideOf(size: Size): Int = maxOf(size.width, size.height)
}
