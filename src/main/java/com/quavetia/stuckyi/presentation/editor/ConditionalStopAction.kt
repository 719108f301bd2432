/*
 * If the shared flag is clear when called, stops the audio mixer, finishes the editor engine if
 * there is one, and returns true. If the flag is set, it does nothing and returns false.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.audio.converter.AudioMixer
import kotlin.jvm.internal.Ref

class ConditionalStopAction(
    private val flag: Ref.BooleanRef,
    private val mixer: AudioMixer,
    private val fragment: MediaFragment
) : () -> Boolean {
    override fun invoke(): Boolean {
        if (flag.element) {
            return false
        }
        mixer.stop()
        fragment.getEditorEngine()?.finishEngine(true)
        return true
    }
}
