/*
 * Supplies the fps of the FrameRate.DEFAULT setting on each call.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.config.FrameRate

object MaxPlaybackConfigProvider : Function0<Int> {
    override fun invoke(): Int = FrameRate.DEFAULT.fps
}
