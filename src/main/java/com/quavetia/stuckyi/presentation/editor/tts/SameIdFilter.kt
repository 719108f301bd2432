package com.quavetia.stuckyi.presentation.editor.tts

/**
 * 같은 id를 가진 음성 항목 필터
 */
internal class SameIdFilter(private val target: VoiceItemViewData) : (VoiceItemViewData) -> Boolean {
    override fun invoke(p1: VoiceItemViewData): Boolean {
        // Compares ids only, so distinct instances with equal ids match.
        return p1.id == target.id
    }
}
