package com.quavetia.plugin.media.soundtouch

class AudioParams(
    val trimId: Int,
    val channelCount: Int,
    val sampleRate: Int
) {
    /**
     * Starts at -1; nothing in this class assigns it.
     */
    var index: Int = -1

    init {
        LongRange(0L, 0L)
    }

    // The range is accepted but not stored
    fun setRange(range: LongRange){

    }
}
