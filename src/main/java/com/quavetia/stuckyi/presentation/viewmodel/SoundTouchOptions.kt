package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.impl.AudioTrim

/**
 * The SoundTouch settings each audio trim plays with, as the audio decoder derives them from the
 * trim's speed and its keep-pitch flag (tempo = speed; pitch 1 with the flag, else the speed).
 */
class SoundTouchOptions(private val viewModel: EditorViewModel2) {

    class Option(val tempo: Float, val rate: Float, val pitch: Float)

    /** The settings of the audio trim with [trimId], or null when there is no such audio trim. */
    fun find(trimId: Int): Option? {
        val trim = viewModel.findTrimById(trimId) as? AudioTrim ?: return null
        val speed = trim.source.speed.toFloat()
        return Option(tempo = speed, rate = 1f, pitch = if (trim.source.pitch) 1f else speed)
    }
}

/** The SoundTouch settings of the project's audio trims. */
val EditorViewModel2.soundTouchOptions: SoundTouchOptions
    get() = SoundTouchOptions(this)
