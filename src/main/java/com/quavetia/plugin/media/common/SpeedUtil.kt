package com.quavetia.plugin.media.common

/** Speed arithmetic of the SoundTouch stage. */
object SpeedUtil {

    /**
     * The play speed of a SoundTouch setting: its tempo (speed at kept pitch) times its rate
     * (speed that also moves the pitch).
     */
    fun toTempo(tempo: Float, rate: Float): Float = tempo * rate
}
