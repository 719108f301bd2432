package com.quavetia.stuckyi.presentation.viewmodel

/**
 * The playhead position with the play state at that moment, as screens that follow playback read
 * it (the template trim screen moves its center bar while playing).
 */
data class TimelineChange(val timeUs: Long, val playing: Boolean) {

    fun positionUs(): Long = timeUs

    fun isPlaying(): Boolean = playing
}
