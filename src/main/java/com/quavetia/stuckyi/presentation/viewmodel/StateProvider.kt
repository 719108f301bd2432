/*
 * Returns the view model's voice changer pool, looked up again on every call.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import unnamed.VoiceChangerPool

internal class StateProvider(
    private val viewModel: EditorViewModel2
) : () -> VoiceChangerPool {
    override fun invoke(): VoiceChangerPool = viewModel.voiceChangerPool
}
