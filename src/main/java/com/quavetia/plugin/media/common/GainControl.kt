package com.quavetia.plugin.media.common

/**
 * The volume a player applies, set from one thread and read by its decode loop on another.
 */
class GainControl(initialGain: Double) {
    @Volatile
    private var gain: Double = initialGain

    fun setGain(value: Double) {
        gain = value
    }

    fun getGain(): Double = gain
}
