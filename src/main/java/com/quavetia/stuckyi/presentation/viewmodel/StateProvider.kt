package com.quavetia.stuckyi.presentation.viewmodel

import unnamed.FilterCache

/**
 * Reads voiceChangerPool on each invoke instead of holding it.
 */
internal class StateProvider(
    private val viewModel: EditorViewModel2
) : () -> FilterCache {
    override fun invoke(): FilterCache = viewModel.voiceChangerPool
}
