/*
 * Builds a FilterEditorFragment at the current timeline, or at 0 when transitionFlow has no value,
 * with trimId as the selected filter, which may be null.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.FilterEditorFragment

class TrimMenuFragmentFactory(
    private val fragment: MediaFragment,
    private val trimId: Long?,
) : (() -> Fragment) {
    override fun invoke(): Fragment {
        return FilterEditorFragment.newInstance(
            timeline = fragment.editorViewModel.transitionFlow.value?.timeline ?: 0L,
            selectedFilterId = trimId
        )
    }
}
