/*
 * Builds the transition editor fragment. It passes the current transition timeline value, or 0
 * when absent, and a clip hash taken from the options or from the view model's strategy index.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.EditorTransitionFragment

/**
 * Factory for creating hash-based fragments
 */
class HashFragmentFactory(
    private val options: EditorOptions,
    private val fragment: MediaFragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        // Without an explicit selection, falls back to the clip before the selected one
        val selectedHash = options.selectedIndex ?: if (fragment.editorViewModel.strategyIndex != null) {
            val hash = fragment.editorViewModel.strategyIndex
            val timeline = fragment.editorViewModel.mediaRepository.getMediaPlayInfos()
            val index = timeline.indexOfFirst { it.hash == hash }
            // The first clip has no predecessor, so it keeps its own hash; a hash not found (index
            // -1) is passed through unchanged.
            if (index == 0) {
                timeline[0].hash
            } else if (index > 0) {
                timeline[index - 1].hash
            } else {
                hash
            }
        } else {
            null
        }
        return EditorTransitionFragment.newInstance(
            fragment.editorViewModel.transitionFlow.value?.timeline ?: 0L,
            selectedHash
        )
    }
}
