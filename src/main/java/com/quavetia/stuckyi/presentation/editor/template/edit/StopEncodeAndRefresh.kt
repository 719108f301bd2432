/*
 * Once the cancelled flag is set it returns false and touches nothing; otherwise it stops the
 * audio mixer, then finishes the renderer engine, and returns true.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import com.quavetia.plugin.media.audio.converter.AudioMixer
import kotlin.jvm.internal.Ref

internal class StopEncodeAndRefresh(
    private val cancelled: Ref.BooleanRef,
    private val mixer: AudioMixer,
    private val fragment: TemplateMainFragment
) : (() -> Boolean) {
    override fun invoke(): Boolean {
        if (cancelled.element) return false
        mixer.stop()
        fragment.mediaSurfaceRenderer.finishEngine(true)
        return true
    }
}
