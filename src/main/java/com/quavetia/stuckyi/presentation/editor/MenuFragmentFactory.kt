/*
 * Builds an EditorSingleMenuFragment for a fixed menu type. It reads the current timeline position
 * (0 when transitionFlow holds no value) and strategyIndex from the fragment's view model at
 * invoke time.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.EditorSingleMenuFragment

internal class MenuFragmentFactory(
    private val type: EditorMenuType,
    private val fragment: MediaFragment
) : (() -> Fragment) {
    override fun invoke(): Fragment {
        return EditorSingleMenuFragment.newInstance(
            type = type,
            timelinePosUs = fragment.editorViewModel.transitionFlow.value?.timeline ?: 0L,
            selectedMediaHashId = fragment.editorViewModel.strategyIndex
        )
    }
}
