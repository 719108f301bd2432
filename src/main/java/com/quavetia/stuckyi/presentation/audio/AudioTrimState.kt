/*
 * Holds trim settings copied from a selected AudioTrim, along with a volume and a countdown. Every
 * trim field stays null until applyTrim is called. Only changeVolume sets isChanged, and the flag
 * stays set until clearChanged.
 */
package com.quavetia.stuckyi.presentation.audio

import com.quavetia.plugin.media.model.component.impl.AudioTrim
import unnamed.BaseViewModel
import javax.inject.Inject

class AudioTrimState @Inject constructor() : BaseViewModel() {
    var startPresentation: Long? = null
        private set
    var duration: Long? = null
        private set
    var anchorDuration: Long? = null
        private set
    var audioAmpRate: Double? = null
        private set
    var layerHierarchy: Int? = null
        private set
    var fadeInTime: Float? = null
        private set
    var fadeOutTime: Float? = null
        private set
    /**
     * Stays at -1.0F until changeVolume is first called.
     */
    var volume: Float = -1.0F
        private set

    val hasRemaining: Boolean
        get() = remaining > 0

    var isChanged: Boolean = false
        private set

    private var remaining: Int = 3

    fun clearChanged() {
        isChanged = false
    }

    fun changeVolume(volume: Float) {
        this.volume = volume
        this.isChanged = true
    }

    fun applyTrim(selectedAudioTrim: AudioTrim) {
        startPresentation = selectedAudioTrim.source.startPresentation
        duration = selectedAudioTrim.source.duration
        anchorDuration = selectedAudioTrim.anchor.duration
        audioAmpRate = selectedAudioTrim.source.audioAmpRate
        layerHierarchy = selectedAudioTrim.anchor.layerHierarchy
        fadeInTime = selectedAudioTrim.source.fadeInTime
        fadeOutTime = selectedAudioTrim.source.fadeOutTime
    }

    /**
     * With reset, the count goes back to 3. Without reset, three calls go 3 → 2 → 1 → 0, and any
     * later call leaves it at 0, so hasRemaining is false.
     */
    fun updateRemaining(reset: Boolean = false) {
        if (reset) {
            remaining = 3
        } else if (remaining > 0) {
            remaining--
        }
    }
}
