/*
 * Names the Android thread priority values for the media pipeline's threads; lower numbers ask for
 * more CPU time.
 */
package com.quavetia.plugin.media.common

enum class ThreadPriority(private val priority: Int) {
    DEFAULT(0),
    MAIN_DECODER(-10),
    MAIN_VIDEO_FRAME(-9),
    ENCODER(-8),
    MAIN_AUDIO_FRAME(-16),
    PARALLEL_AUDIO_DRAIN(-15),
    PARALLEL_AUDIO_TRACK(-13),
    CONVERT_AUDIO(-15);


    fun getPriority(): Int {
        return priority
    }
}
