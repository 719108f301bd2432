/*
 * Contract the mixer uses for each track: start sets the trimmed range and fades, drain hands out
 * byte chunks, and buffer keeps bytes not yet mixed.
 */
package com.quavetia.plugin.media.audio.converter

interface AudioSource {
    var buffer: ByteArray?
    val key: Int
    val isDone: Boolean

    companion object

    fun start(
        startTimeUs: Long,
        endTimeUs: Long,
        fadeInKnob: Boolean,
        fadeOutKnob: Boolean,
        durationFadeIn: Long,
        durationFadeOut: Long,
        seekToMs: Long = 0,
    )

    fun setStopped(stopped: Boolean)

    fun drain(onEnd: ((Boolean) -> Unit)? = null): Pair<ByteArray, Long>?
}
