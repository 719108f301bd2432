/*
 * Visits trims one at a time and appends each voice changer source info that is present to the
 * shared mutable list.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.media.model.TransitionTrim

import unnamed.SourceInfoHolder.SourceInfo

internal class VoiceChangerSourceCollector(
    private val viewModel: EditorViewModel2,
    private val sourceInfos: MutableList<SourceInfo>,
) : (Trim<*>) -> Unit {
    override fun invoke(it: Trim<*>) {
        // Transition trims add their info only outside the ENCODING phase, and this check runs
        // separately from the type switch below.
        if (viewModel.projectPhase != ProjectPhase.ENCODING && it is TransitionTrim) {
            it.voiceChangerSourceInfo?.let { sourceInfos.add(it) }
        }
        when {
            // PiP trims supply it through a getter method and audio trims through a property,
            // while all other types add nothing.
            it is PipTrim -> {
                it.getVoiceChangeSourceInfo()?.let { sourceInfos.add(it) }
            }

            it is AudioTrim -> {
                it.voiceChangeSourceInfo?.let { sourceInfos.add(it) }
            }

            else -> {}
        }
    }
}
