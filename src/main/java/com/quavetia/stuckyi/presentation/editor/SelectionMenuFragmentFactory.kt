/*
 * Builds a submenu fragment for a fixed menu type. It passes the selected index and timeline-layer
 * flag from the options, read at call time, plus the enabled flag.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.fragment.app.Fragment
import unnamed.SubMenuFragment

/**
 * Factory for creating selection menu fragments
 */
class SelectionMenuFragmentFactory(
    private val type: EditorMenuType,
    private val options: EditorOptions,
    private val enabled: Boolean
) : () -> Fragment {
    override fun invoke(): Fragment = SubMenuFragment.FACTORY.create(
        type,
        options.selectedIndex,
        options.isFromTimelineLayer,
        enabled
    )
}
