package com.quavetia.stuckyi.data.sticker

/**
 * Content whose animation is fitted to a new duration when its trim changes length.
 */
interface AnimationTrimmer {
    fun changeDuration(durationMs: Long)
}
